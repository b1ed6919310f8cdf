/*
 * Background task that opens a TCP connection to the given host and port, sends one JSON message
 * with the player name and AppActivity.getDeviceId_2(), then closes the socket. A failed connect
 * is retried until 10 attempts have been made. On failure it calls DiscoveryManager.resetOnError
 * and reenableFlowers(false); on success it calls setClientInConnection(false) and
 * reenableFlowers(true). Both paths end with removeActiveConn. readMessage parses a reply, but
 * doInBackground never calls it.
 */
package com.meldelix.rangoli;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryClient extends AsyncTask<Void, Void, String> {

    private OutputStream outToServer = null;
    private InputStream inFromServer = null;
    private Socket clientSocket = null;
    /**
     * Counts attempts across the recursive calls of initializeClient. It is never reset, so it
     * limits the total attempts per instance.
     */
    private int numberOfTry = 0;
    private String serverIP = null;
    private int serverPort = 0;
    private String playerName = "Anonymous";

    public DiscoveryClient(String serverIP, int serverPort, String playerName) {
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.playerName = playerName;
    }

    private boolean initializeClient(String address, int sPort) {
        try {
            showMessage("Staring client, trying to connect to " + address);
            numberOfTry = numberOfTry + 1;
            clientSocket = new Socket(address, sPort);
            outToServer = clientSocket.getOutputStream();
            inFromServer = clientSocket.getInputStream();
        } catch (Exception e) {
            // Trace: attempt 1 fails, the count is 1, so it sleeps 1.5 s and recurses. Attempt 10
            // fails with the count at 10 and returns false. That makes at most 10 connects and 9
            // waits, about 13.5 s asleep.
            if (numberOfTry < 10) {
                try {
                    Thread.sleep(1500L);

                } catch (Exception ex) {
                    showMessage("Error Sleeping: " + ex.toString());
                }
                showMessage(String.format("Client Can't connect. Will retry. Attempt #%d", numberOfTry));
                return initializeClient(address, sPort);
            } else {
                showMessage("Error: Cannot Connect to the Server after 10 attempts");
                return false;
            }

        }
        return true;
    }

    public void showMessage(String message) {
        Log.v("DiscoveryClient", "DiscoveryClient Msg: " + message);
    }

    public boolean closeConnection() {

        try {
            clientSocket.close();
        } catch (IOException e) {
            showMessage("Close connection error: " + e.toString());
            return false;
        }
        return true;
    }

    public void sendMessage(String name, String extra) {
        showMessage(String.format("Sending message: Name - %s, extra - %s", name, extra));
        // The payload is {"name": name, "extra": extra}. No length prefix or delimiter is sent, so
        // the peer sees raw JSON bytes ended only by the socket closing.
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("extra", extra);
        } catch (JSONException e) {
            showMessage("Error encoding json: " + e.toString());
        }
        // getBytes and the String constructor below both use the platform default charset.
        byte[] jsonData = json.toString().getBytes();
        ByteBuffer jsonDataInBuffer = ByteBuffer.wrap(jsonData);

        try {
            showMessage("writeData: start:limit = " + jsonDataInBuffer.position() + " : " + jsonDataInBuffer.limit());
            // A write failure is only logged, so doInBackground still goes on to its success path.
            outToServer.write(jsonData);
        } catch (Exception e) {
            showMessage("WriteData: exception : " + e.toString());
        }

        String jsonDataStr = new String(jsonData);
        showMessage("WriteData: content: " + jsonDataStr + "  : len: 0");
    }

    public int readMessage() {
        int newFileFound = 0;

        showMessage("Reading message");
        try {
            // A single read into a 100-byte buffer, so longer or split replies are cut short and
            // then fail JSON parsing. trim removes the zero bytes left in the unfilled part of the
            // buffer.
            byte[] messageByte = new byte[100];
            inFromServer.read(messageByte);
            String data = new String(messageByte).trim();
            showMessage("Data Received: " + data);

            try {
                JSONObject jsonObj = new JSONObject(data);
                // "type" equal to 1 resets the incentivization flag. "extra" equal to 1 calls
                // updateInstallIncentivization and makes the method return 1; any other case
                // returns 0.
                int installSrc = (Integer) jsonObj.get("type");
                int found = (Integer) jsonObj.get("extra");
                if(installSrc == 1) {
                    XMessenger.resetInstallIncentivizationFlag();
                }
                if(found == 1) {
                    XMessenger.updateInstallIncentivization();
                    newFileFound = 1;
                }
                showMessage(String.format("JSON DECODED VALUE: %d %d", installSrc, found));
            } catch (JSONException e) {
                showMessage("JSON EXCEPTION " + e.toString());
            }

        } catch (IOException e) {
            showMessage("Error Reading Data: " + e.getMessage());
        }
        return newFileFound;
    }


    @Override
    protected String doInBackground(Void... params) {

        if (initializeClient(serverIP, serverPort) == false) {
            showMessage("Client Start Error.");
            DiscoveryManager.getInstance().resetOnError();
            XMessenger.reenableFlowers(false);
            DiscoveryManager.getInstance().removeActiveConn();
            return null;

        } else {
            showMessage("client started in background");
            // Sends once and closes without reading any reply.
            sendMessage(playerName, AppActivity.getDeviceId_2());
            closeConnection();
            Log.v("MyActivityP2p", "Reenabling the flowers..");
            DiscoveryManager.getInstance().setClientInConnection(false);
            XMessenger.reenableFlowers(true);
            DiscoveryManager.getInstance().removeActiveConn();
        }
        return "";
    }

    @Override
    protected void onPreExecute() {
        showMessage("Client Started.");
    }

    @Override
    protected void onPostExecute(String result) {
        showMessage("Client Finished.");
    }
}
