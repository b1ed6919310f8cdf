/*
 * Serves one incoming socket connection for device-to-device discovery. It reads the whole request
 * until the peer closes its side and parses it as JSON carrying a sender name and an extra value.
 * It then shows a toast and, when DiscoveryManager is in gift-sharing mode, queues the gift
 * through XMessenger before closing the socket. The connection comes either from the socket
 * constructor, which DiscoveryServerManager uses and then drives synchronously through
 * processClientReq, or from initializeServer, which listens and accepts one client itself.
 * doInBackground runs the same read-then-close steps when the object is executed as an AsyncTask,
 * and sendMessage writes a small JSON message on the same stream.
 */
package com.meldelix.rangoli;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryServer extends AsyncTask<Void, Void, String> {
    private ServerSocket serverSocket = null;
    private int serverPort = 9876;

    private Socket clientSocket = null;
    private OutputStream outToClient = null;
    private InputStream inFromClient = null;

    /**
     * Leaves the socket and both streams null, so readMessage and sendMessage need them set by
     * initializeServer first.
     */
    public DiscoveryServer() {
        super();
    }

    /**
     * Takes over an already accepted socket. If either stream cannot be obtained, the error is
     * only logged and any stream field not yet assigned stays null.
     */
    public DiscoveryServer(Socket clientConn ) {
        super();
        clientSocket = clientConn;
        try {
            // Create input/output streams
            outToClient = clientSocket.getOutputStream();
            inFromClient = clientSocket.getInputStream();

        } catch (IOException ex) {
            showMessage("Error: I/O error for the connection" + ex.toString());
        }
    }

    /**
     * Binds the given port, blocks until one client connects, then opens its streams. It returns
     * false at the first step that fails, leaving the later fields unset. The parameter shadows
     * the serverPort field, which this method does not read.
     */
    private boolean initializeServer(int serverPort) {
        try {
            serverSocket = new ServerSocket(serverPort);
            showMessage("Server Socket Created.");
        } catch (IOException ex) {
            showMessage("Error: Could not listen on port: " + serverPort + " - " + ex.toString());
            return false;
        }

        try {
            showMessage("Waiting for Client..");
            clientSocket = serverSocket.accept();
            showMessage("Client Accepted");
        } catch (IOException ex) {
            showMessage("Accept Failed.." + ex.toString());
            return false;
        }

        try {
            // Create input/output streams
            outToClient = clientSocket.getOutputStream();
            inFromClient = clientSocket.getInputStream();

        } catch (IOException ex) {
            showMessage("Error: I/O error for the connection" + ex.toString());
            return false;
        }

        return true;
    }

    /**
     * Closing the socket also closes both of its streams. A second call on an already closed
     * socket has no effect; this is what happens when readMessage has closed it and
     * processClientReq or doInBackground close it again.
     */
    public boolean closeConnection() {
        try {
            clientSocket.close();
        } catch (IOException e) {
            showMessage("Close connection error: " + e.toString());
            return false;
        }
        return true;
    }

    public void showMessage( String msg ) {
        Log.v("MyActivityp2p" , "DiscoveryServer Msg: " + msg );
    }

    /**
     * Encodes {"type": messageType, "extra": extra} with the platform default charset and writes
     * the raw bytes with no length prefix or terminator. Write failures, including a null stream,
     * are caught and only logged.
     */
    public void sendMessage(int messageType , int extra ) {
        showMessage("Sending message");

        showMessage( String.format("Sending message: Type - %d, extra - %d", messageType, extra));

        byte[] sendData = null;

        JSONObject object = new JSONObject();
        try {
            object.put("type", messageType);
            object.put("extra", extra);

        }catch(JSONException je) {
            showMessage("Error encoding json: " + je.toString());
        }
        sendData = object.toString().getBytes();

        // The buffer is only used to log its position and limit, which are 0 and the byte count.
        ByteBuffer buffer = ByteBuffer.wrap(sendData);

        try {
            showMessage("writeData: start:limit = " + buffer.position() + " : " + buffer.limit());
            outToClient.write(sendData);
        }catch( Exception ex ) {
            showMessage("WriteData: exception : " + ex.toString());
        }

        showMessage("WriteData: content: " + new String(sendData) + "  : len: 0");
    }

    /**
     * Returns 0 on every path, so the outcome shows only as logs, a toast and the queued gift.
     */
    public int readMessage() {

        showMessage("Reading message in server");

        //convert to string
        try {

            // The client closes its side once it has sent its message, so read to the end.
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            byte buffer[] = new byte[100];
            int count;
            while ((count = inFromClient.read(buffer)) != -1) {
                received.write(buffer, 0, count);
            }
            String data = new String(received.toByteArray());
            // Trimming drops whitespace or newlines around the payload before it is parsed as
            // JSON.
            data = data.trim();
            showMessage("Data Received: " +   data);

            try {
                JSONObject jObject = new JSONObject(data);
                // Both keys must be present. A missing one throws JSONException, which skips the
                // toast, the queueing and the close in this block.
                String name  = jObject.get("name").toString();
                String extra  = jObject.get("extra").toString();
                showMessage( String.format("JSON DECODED VALUE: %s %s" , name , extra) );
                showToaster( "Got a gift from " + name);
                if( DiscoveryManager.getInstance().getDiscoveryType() == DiscoveryManager.DiscoveryType.GIFT_SHARING ) {
                    XMessenger.queueIncomingGift(name);
                }
                closeConnection();
            }catch( JSONException jex ) {
                showMessage( "JSON EXCEPTION " + jex.toString() );
            }

        } catch( IOException ex ) {
            showMessage( "Error Reading Data: " + ex.getMessage() );
        }

        return 0;
    }

    /**
     * Runs on the caller's thread, unlike doInBackground, and DiscoveryServerManager calls it from
     * its own background thread.
     */
    public void processClientReq() {
        showMessage("Server instance started in func..");

        readMessage();
        closeConnection();
    }

    @Override
    protected String doInBackground(Void... params) {
        showMessage( "Server instance started in background" );

        readMessage();
        closeConnection();
        return "";
    }

    @Override
    protected void onPreExecute() {
        showMessage( "Server Started.");
    }

    @Override
    protected void onPostExecute( String result ) {
        showMessage( "Server Finished.");
    }

    /**
     * Posts the toast to the UI thread of AppActivity.app, so it can be called from the socket
     * thread. AppActivity.app must already be set.
     */
    public void showToaster( final String toastMsg) {
        AppActivity.app.runOnUiThread(new Runnable() {
            public void run()
            {
                Toast.makeText(AppActivity.app.getApplicationContext() ,  toastMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
