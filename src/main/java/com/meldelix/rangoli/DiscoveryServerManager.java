/*
 * Listens on port 9876 on an AsyncTask background thread and hands each accepted socket to a new
 * DiscoveryServer, which reads and handles one request before the next accept. Clients are handled
 * one at a time, so a second connection waits in the listen backlog until the current one
 * finishes. The loop runs until an exception leaves it. stopServer supplies that exception by
 * closing the listening socket from another thread, which makes the blocked accept throw.
 */
package com.meldelix.rangoli;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

public class DiscoveryServerManager extends AsyncTask<Void, Void, String> {
    private ServerSocket serverSocket = null;
    private int serverPort = 9876;

    private Socket clientSocket = null;
    private OutputStream outToClient = null;
    private InputStream inFromClient = null;

    private String TAG = "DiscoveryServerManager";
    /**
     * Holds at most the one DiscoveryServer currently being processed, because each is removed as
     * soon as processClientReq returns.
     */
    private ArrayList<DiscoveryServer> serverThreads = new ArrayList<>();

    public void showMessage( String msg ) {
        Log.v(TAG , "DiscoveryServerManager Msg: " + msg );
    }

    @Override
    protected String doInBackground(Void... params) {

        try {
            Log.v(TAG, "Trying to create a server socket..");
            serverSocket = new ServerSocket(serverPort);
            Log.v(TAG, "Server socket created..");

            // Any failure, including accept on a closed socket, ends the loop.
            while( isRunning()==false) {
                Log.v(TAG , "Server socket waiting for client..");
                Socket socket = serverSocket.accept();
                Log.v(TAG, "Server socket got a client..");

                DiscoveryServer discoveryServer = new DiscoveryServer(socket);
                serverThreads.add( discoveryServer );
                Log.v(TAG, "Going to process client requests..");
                discoveryServer.processClientReq();
                serverThreads.remove( discoveryServer );
            }
        } catch( Exception ex ) {
            showMessage("Exception in server socket. Error: " + ex.toString());
        }

        return "";
    }

    @Override
    protected void onPreExecute() {
        showMessage( "Server Manager Started.");
    }

    @Override
    protected void onPostExecute( String result ) {
        showMessage("Server Manager Finished.");
    }

    public void showToaster( final String toastMsg) {
        AppActivity.app.runOnUiThread(new Runnable() {
            public void run()
            {
                Toast.makeText(AppActivity.app.getApplicationContext() ,  toastMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns false unconditionally, so the accept loop condition in doInBackground stays true.
     */
    public boolean isRunning() {
        return false;
    }

    /**
     * Closing makes a pending accept throw, and the catch in doInBackground turns that into the
     * end of the task. Before the socket exists this does nothing, and close errors are ignored.
     */
    public void stopServer() {
        // Close server socket.
        if( serverSocket != null ) {
            try {
                serverSocket.close();
            } catch( IOException ex ) {
            }
        }
    }
}
