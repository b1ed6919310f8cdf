/*
 * Runs Wi-Fi based peer discovery as a singleton. One side turns on a soft access point whose SSID
 * carries a prefixed, rotated identity and runs a DiscoveryServerManager. The other side rescans
 * on a timer, parses matching SSIDs into devicesList, joins a chosen hotspot, and starts a
 * DiscoveryClient once the supplicant reports COMPLETED. startDiscovery picks the role from its
 * two flags, and disable undoes both paths. getInstance(Context) must run before startDiscovery,
 * because the broadcast receiver and the scan runnable reach the instance through getInstance()
 * and the static that.
 */
package com.meldelix.rangoli;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.List;

public class DiscoveryManager
{
    /**
     * Selects which SSID prefix startHotspot advertises and parseSSID accepts, and which branch
     * the scan handler takes.
     */
    public enum DiscoveryType {
        GIFT_SHARING,
        INSTALL_INCENTIVE
    };
    
    /**
     * Recorded by startDiscovery from its isReceiving flag.
     */
    public enum DiscoveryMode {
        SENDING,
        RECEIVING
    }
    
    private DiscoveryServerManager discoveryServerMgr = null;
    /**
     * Plain payload that startHotspot rotates and prefixes to build the advertised SSID.
     */
    private String m_HotspotName = "";			// original name
   
    /**
     * Unquoted SSID last joined by sendGift or connectToSSID; the empty string means none, and
     * disable and removeActiveConn remove its saved profile.
     */
    private String connectedSSID = "";
    /**
     * SSID reported by getConnectionInfo just before joining a hotspot, kept in that quoted form
     * so removeActiveConn can match it against saved configurations.
     */
    private String oldConnSSID = "";
    
    private static final String TAG = "DiscoveryManager";
    
    /**
     * "tbcg-" does not start with "tbc-" (fourth character 'g' versus '-'), so an SSID can match
     * at most one of the two prefixes.
     */
    private static final String HOTSPOT_GIFTING_PREFIX			= "tbcg-";
    private static final String INSTALL_INCENTIVE_HOTSPOT_PREFIX= "tbc-";
    
    private DiscoveryType type;
    private DiscoveryMode mode;
    private String gameName;
    
    /**
     * Guard against launching a second DiscoveryClient when several STATE_CHANGE broadcasts report
     * COMPLETED; cleared by resetOnError, disable and the sendGift failure paths.
     */
    private boolean isClientConnecting = false;
    /**
     * Default until startDiscovery overwrites it; only reported by getShareServerListeningPort,
     * since the client in the receiver always uses port 9876.
     */
    private int m_HotspotPort = 7634;
    
    /**
     * Set once by getInstance(Context); getInstance() returns null before that.
     */
    private static DiscoveryManager instance = null;
    
    private WifiManager wm;
    private WifiConfiguration m_originalHotspotConfig;
    
    /**
     * Created by startDiscovery on the main looper; drives the self-reposting wifiScanRunner.
     */
    private Handler wifiScanHandler = null;
    private boolean isScanReceiverRegistered = false;
    private Runnable wifiScanRunner;
    
    /**
     * Device records keyed by device id; availability is reset and rebuilt on every scan result.
     */
    protected WifiDirectDeviceList devicesList = new WifiDirectDeviceList();
    
    /*
     * Singleton (Getter functions):
     */
    public DiscoveryType getDiscoveryType() {
        return type;
    }
    
    public static DiscoveryManager getInstance() {
        return instance;
    }
    
    /**
     * Creates the instance on the first call only; later calls ignore their context argument.
     */
    public static DiscoveryManager getInstance(Context context) {
        if( instance == null ) {
            instance = new DiscoveryManager(context);
        }
        return instance;
    }
    
    /*
     * Gettor methods for WifiApControl
     */
    private static Method getWifiApConfiguration;
    /**
     * These reflective handles are filled by the static block and stay null when WifiManager
     * declares no method of that name.
     */
    private static Method getWifiApState;
    private static Method isWifiApEnabled;
    private static Method setWifiApEnabled;
    private static Method setWifiApConfiguration;
    
    /**
     * Returns false both when the access point is off and when the reflective call fails or the
     * method is missing.
     */
    public boolean isEnabled() {
        Object result = invokeSilently(isWifiApEnabled, wm);
        if (result == null) return false;
        return (Boolean) result;
    }

    static {
        // Matches by name only; if a name were overloaded, the last declared method seen would
        // win.
        for (Method method: WifiManager.class.getDeclaredMethods()) {
            if ("getWifiApConfiguration".equals(method.getName())) {
                getWifiApConfiguration = method;
            }
            else if ("getWifiApState".equals(method.getName())) {
                getWifiApState = method;
            }
            else if ("isWifiApEnabled".equals(method.getName())) {
                isWifiApEnabled = method;
            }
            else if ("setWifiApEnabled".equals(method.getName())) {
                setWifiApEnabled = method;
            }
            else if ("setWifiApConfiguration".equals(method.getName())) {
                setWifiApConfiguration = method;
            }
        }
    }
    
    /**
     * Every exception is logged and becomes null, including the NullPointerException from invoking
     * a null Method, so callers turn null into false or null instead of crashing.
     */
    private static Object invokeSilently(Method method, Object receiver, Object... args) {
        try {
            return method.invoke(receiver, args);
        }
        catch (Exception e) {
            Log.e(TAG, "exception in invoking methods: " + e.getMessage());
        }
        return null;
    }

    /**
     * setWifiApConfiguration is not required here, so setHotspotConfig can still fail and quietly
     * return false on a supported device.
     */
    public static boolean isSupported() {
        return (getWifiApState != null) &&
                (isWifiApEnabled != null) &&
                (setWifiApEnabled != null) &&
                (getWifiApConfiguration != null);
    }

    /**
     * Null when the reflective call fails; startHotspot stores this result so disable can restore
     * it.
     */
    public WifiConfiguration getHotspotConfig() {
        Object result = invokeSilently(getWifiApConfiguration, wm);
        if (result == null) return null;
        return (WifiConfiguration) result;
    }

    /**
     * Uses the handle cached by the static block; false on any reflective failure.
     */
    private boolean setHotspotEnabled(WifiConfiguration config, boolean enabled) {
        Object result = invokeSilently(setWifiApEnabled, wm, config, enabled);
        if (result == null) return false;
        return (Boolean) result;
    }

    private boolean setHotspotConfig(WifiConfiguration config) {
        Object result = invokeSilently(setWifiApConfiguration, wm, config);
        if (result == null) return false;
        return (Boolean) result;
    }
 
    /*
     * Broadcast receiver
     */
    private final BroadcastReceiver mWifiScanReceiver = new BroadcastReceiver() 
    {
        // Handles two actions: scan results rebuild devicesList and push it to XMessenger, and
        // network state changes start the discovery client once our hotspot is fully joined.
        @Override
		public void onReceive(Context c, Intent intent)
		{
            Log.v(TAG, "In BroadcastReceiver");

            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) 
            {
                Log.v(TAG, "---> Starting of Scanned results <---" );
                WifiManager wifiMgr = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
                // Each scan rebuilds availability from scratch: everything is marked unavailable
                // first, and only SSIDs found in this result set are marked available again.
                List<ScanResult> scanRes = wifiMgr.getScanResults();
                
                DiscoveryManager discMgr = DiscoveryManager.getInstance();
                
                //mark all devices as not available
                discMgr.devicesList.updateAllDeviceAvailability(false);
                
                for(ScanResult result : scanRes)
                {
                    String hotspotName = result.SSID;
                    // parseSSID returns "" for SSIDs without the current type's prefix, so
                    // unrelated networks are skipped. In gifting, a decoded "Phone-ab12-5" splits
                    // into name "Phone", id "ab12" and commId 5.
                    String rawString = that.parseSSID(hotspotName);
                    
                    if(rawString.length() > 0)
                    {
                        String []splits = rawString.split("-");
                        // For example "Phone-ab12" gives two parts and is skipped; extra
                        // dash-separated parts beyond the third are ignored.
                        if(splits.length < 3) {
                            continue;	// not name-id-number: not one of ours
                        }
                            
                        if(	that.type == DiscoveryType.GIFT_SHARING ) 
                        {
                            //In gifting, rawString is - deviceName-deviceId-commId
                            String remoteDeviceName = splits[0];
                            String remoteDeviceId = splits[1];
                            int commId;
                            try {
                                // A non-numeric third field drops only this SSID, not the whole
                                // scan.
                                commId = Integer.parseInt(splits[2]);
                            } catch (NumberFormatException e) {
                                continue;
                            }
                            
                            // addDevice is followed by setDeviceAvailability, so a device seen in
                            // an earlier scan is marked available again after the reset above.
                            discMgr.devicesList.addDevice(remoteDeviceId, remoteDeviceName, commId, hotspotName);
                    		discMgr.devicesList.setDeviceAvailability(remoteDeviceId, true);
                        }
                        else
                        {
                            //installIncentive
                            String installSrc = splits[0];
                            String remoteDeviceId = splits[1];
                            String remotePins = splits[2];
                            // Matches when this device's id begins with the advertised install
                            // source; for example, installSrc "ab" matches deviceId "ab99…" and
                            // triggers incentivizePlayer with the remote pins.
                            String deviceId = AppActivity.getDeviceId_2();
                            
                            Log.v(TAG, "Detected device. Install Source: " + installSrc + ", Remote Dev Id: " + remoteDeviceId + ", This device Id: " + deviceId);
                            
                            if(deviceId.startsWith(installSrc)) 
                            {
                                String strMsg = "Found my install src : " + remoteDeviceId + " with pin " + remotePins;
                                that.showToaster(strMsg);
                                XMessenger.incentivizePlayer(remoteDeviceId, remotePins);
                            }
                        }
                    }
                }
                
                // Sent after every scan, even one with no matches, so devices that dropped out are
                // reported as unavailable.
                XMessenger.updatePeersInfo(discMgr.devicesList.toJson());
                
                Log.v(TAG, "---> End of Scanned results <---" );
  
            } else if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")){
            	NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            	if (ConnectivityManager.TYPE_WIFI == netInfo.getType()) {
                    WifiInfo wifiInfo = DiscoveryManager.this.wm.getConnectionInfo();
                    SupplicantState supl_state = wifiInfo.getSupplicantState();
                    Log.d(TAG, "NETWORK_STATE_CHANGED_ACTION, ssid: "+wifiInfo.getSSID()+", sup state: "+supl_state);
                    // getSSID usually returns the name in quotes; isOurSSID strips them before
                    // checking either prefix.
                    if (DiscoveryManager.that.isOurSSID(wifiInfo.getSSID())) {
                    	// The client starts only after the supplicant reaches COMPLETED; the
                    	// hotspot's address is then taken from the DHCP server address of the
                    	// joined network.
                    	if (supl_state.equals(SupplicantState.COMPLETED)) {
        					Log.v(TAG, "Connected to hotspot..");
        					String hotspotIp = DiscoveryManager.getAccessPointIpAddress(AppActivity.app.getApplicationContext());
        					Log.v( TAG,"Starting the client.." );
                        	
        					//If not started, start it..
        					if( !DiscoveryManager.getInstance().isClientConnecting() ) 
        					{
        						// Port 9876 is fixed and matches the port stated above the server
        						// start in startHotspot.
        						DiscoveryClient client = new DiscoveryClient( hotspotIp, 9876, gameName );
        						client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        						// Set right after launch, so later COMPLETED broadcasts fall
        						// through to the else branch until the flag is cleared.
        						setClientInConnection(true);
        					}
        					else
        					{
        						Log.v(TAG, "Not trying to connect, as its already established a conn..");
        					}
        				} else {
        					if (!netInfo.isConnectedOrConnecting()){
        						Log.v(TAG, "AP Disconnected..");
        					}
        				}
                    }
            	}
            	
            }
		}
    };
    
    /**
     * Private so instances come only from getInstance(Context); also publishes itself through the
     * static that.
     */
    private DiscoveryManager(Context context)
    {
        wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        
        //assign this instance
        that = this;
    }
    
    /**
     * Strips the prefix for the current type and decodes the rest with Utilities.rotate47, the
     * same transform startHotspot applies. replace removes every occurrence of the prefix text,
     * not only the leading one; an SSID with the wrong prefix yields "".
     */
    private String parseSSID(String hotspotName)
    {
        String rawString = "";
        
        if( this.type == DiscoveryType.GIFT_SHARING ) {
            if(hotspotName.startsWith(HOTSPOT_GIFTING_PREFIX) ) {
                rawString = hotspotName.replace(HOTSPOT_GIFTING_PREFIX, "");
            }
        }
        else if( this.type == DiscoveryType.INSTALL_INCENTIVE ) {
            if(hotspotName.startsWith(INSTALL_INCENTIVE_HOTSPOT_PREFIX)) {
                rawString = hotspotName.replace(INSTALL_INCENTIVE_HOTSPOT_PREFIX,"");
            }
        }
        
        if(rawString.length() > 0) {
            rawString = Utilities.rotate47(rawString);
        }
        
        return rawString;
    }
    
    public void setClientInConnection(boolean value) {
        isClientConnecting = value;
    }
    public boolean isClientConnecting()
    {
        return isClientConnecting;
    }
    
    /**
     * Accepts either prefix regardless of the current type, and null gives false.
     */
    private boolean isOurSSID(String ssid) {
        boolean result = false;
        
        if (ssid != null) {
            // SSIDs reported by the system may be quoted
            String cleanSSID = ssid.replace("\"", "");
            if (cleanSSID.startsWith(HOTSPOT_GIFTING_PREFIX) || cleanSSID.startsWith(INSTALL_INCENTIVE_HOTSPOT_PREFIX)) {
                result = true;
            }
        }
        
        return result;
    }
    
    /**
     * Static alias of the singleton, used by the receiver and the scan runnable.
     */
    private static DiscoveryManager that;
    
    /**
     * DhcpInfo stores the address as an int with the first octet in the lowest byte. For example,
     * 0x012BA8C0 becomes bytes C0, A8, 2B, 01, which is 192.168.43.1. Returns null if the bytes
     * cannot form an address.
     */
    public static String getAccessPointIpAddress(Context context) {
    	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	DhcpInfo d = wifiManager.getDhcpInfo();

    	byte[] bConv = DiscoveryManager.convert2Bytes(d.serverAddress);
    	try {
    		return InetAddress.getByAddress(bConv).getHostAddress().replace("/", "");
    	} catch (UnknownHostException e) {
    		e.printStackTrace();
    		return null;
    	}
    }

    /**
     * Emits the lowest byte first, which restores the octet order of DhcpInfo's packing.
     */
    private static byte[] convert2Bytes(int hostAddress) {
    	byte[] addressBytes = {(byte)(0xff & hostAddress),
               (byte)(0xff & (hostAddress >> 8)),
               (byte)(0xff & (hostAddress >> 16)),
               (byte)(0xff & (hostAddress >> 24))};

    	return addressBytes;
    }
    
    /**
     * Stores the parameters, then either scans or hosts. Gifting plus sending scans, install
     * incentive plus receiving scans, and the other two combinations start a hotspot.
     */
    public void startDiscovery( String hotspotName, int port, boolean isGiftingContext, boolean isReceiving, String gameName ) {
    	m_HotspotName = hotspotName;
        m_HotspotPort = port;
        this.gameName = gameName;
        type = (isGiftingContext)? DiscoveryType.GIFT_SHARING: DiscoveryType.INSTALL_INCENTIVE;
        mode = (isReceiving)? DiscoveryMode.RECEIVING: DiscoveryMode.SENDING;
        
        // Equivalent to isGiftingContext XOR isReceiving.
        boolean scanningNeeded = ( (isGiftingContext && !isReceiving) || (!isGiftingContext && isReceiving));
        if(scanningNeeded) {
        	Log.v(TAG, "Start scanning..");
        	
            //start the scanning process
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            intentFilter.addAction("android.net.wifi.STATE_CHANGE");
            // The flag prevents registering the same receiver twice when startDiscovery is called
            // again; disable clears it after unregistering.
            if( !isScanReceiverRegistered ) {
                AppActivity.app.registerReceiver(mWifiScanReceiver, intentFilter);
                isScanReceiverRegistered = true;
            }
            
            //turn wifi on
            wm.setWifiEnabled(true) ;
            
            
            // The runnable reposts itself every 3500 ms on the main looper. Each pass requests a
            // scan, and results arrive asynchronously through mWifiScanReceiver.
            wifiScanHandler = new Handler(AppActivity.app.getApplicationContext().getMainLooper());
            //Define the Runnable object that rescans periodically
            wifiScanRunner = new Runnable() 
            {
               public void run() 
               {
            	   that.startScan();
            	   that.getIpAddress();
            	   wifiScanHandler.postDelayed(this, 3500);
               }
            };
            wifiScanHandler.postDelayed(wifiScanRunner, 3500);
            //start the scan.
            that.startScan();
        }
        else {
        	Log.v(TAG, "Start hotspot..");
            //start hotspot
            startHotspot();
            // In hosting mode the runnable does nothing but repost itself every 5000 ms.
            wifiScanHandler = new Handler(AppActivity.app.getApplicationContext().getMainLooper());
            //Define the Runnable object that reposts itself
            wifiScanRunner = new Runnable() 
            {
               public void run() 
               {
            	   wifiScanHandler.postDelayed(this, 5000);
               }
            };
            wifiScanHandler.postDelayed(wifiScanRunner, 5000);
        }
    }
    
    /**
     * Returns the first non-loopback IPv4 address, 4 raw bytes, on any interface whose name
     * contains "wlan"; null if none exists or the interfaces cannot be listed.
     */
    public String getIpAddress() {

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                if (intf.getName().contains("wlan")) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && (inetAddress.getAddress().length == 4)) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, ex.toString());
        }
        return null;
    }

    /**
    * Starts the hotspot with a name built from the hotspot name and
    * the discovery type, then starts the discovery server.
    * Note that starting in access point mode disables station
    * mode operation
    * @return always {@code true}
    */
    public boolean startHotspot() {
        Log.v(TAG, "Trying to start hotspot..");
        //disable wifi
        wm.setWifiEnabled(false);
        
        //save the old config
        m_originalHotspotConfig = getHotspotConfig();
        
        //rotate by 47
        String prefix = (type == DiscoveryType.GIFT_SHARING) ? HOTSPOT_GIFTING_PREFIX: INSTALL_INCENTIVE_HOTSPOT_PREFIX;
        // Both sides derive the key from the full SSID: scanners compute Utilities.getMD5 of the
        // SSID they see, as sendGift does, so no password is exchanged.
        String hotspotDispName = prefix + Utilities.rotate47(m_HotspotName);
        String preSharePwd = Utilities.getMD5(hotspotDispName);
        
        Log.v(TAG, String.format("Hotspot orig Name: %s, Disp Name: %s", m_HotspotName, hotspotDispName));
        
        //set new config
        WifiConfiguration netConfig = new WifiConfiguration();
        // Set unquoted here, while the joining side wraps the SSID and key in quotes for its
        // station profile.
        netConfig.SSID = hotspotDispName;
        netConfig.preSharedKey = preSharePwd;
        netConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        netConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        netConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        netConfig.allowedKeyManagement.set(4);        // WPA2_PSK (hidden constant)
        // Also stores this configuration as a saved station network before it is used for the
        // access point.
        wm.addNetwork(netConfig);
		wm.saveConfiguration();

        
        //enable the hotspot with new config
		try {
		    // Looked up again by name instead of using the cached handle; a failure is only
		    // logged, and the method still returns true.
		    Method method = wm.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
		    method.invoke(wm, netConfig, true);
		} catch (Exception e) {
		    Log.v(TAG, "Exception in setting ap enabled - " + e.toString());
		}
		
        /*
         * Clients connect to the hotspot's DHCP server address, on port 9876.
         */
        discoveryServerMgr = new DiscoveryServerManager();
        Log.v(TAG, "Execute calling..");
        discoveryServerMgr.execute();
        
        return true;
    }
    
    /**
    * Start a scan for wifi networks.
    */
    public void startScan() {
    	// Only requests a scan; results are handled in mWifiScanReceiver.
    	wm.startScan();
    }
    
    /**
     * Re-enables the access point with whatever configuration is currently stored, not the
     * discovery SSID built by startHotspot.
     */
    public boolean enable() {
        wm.setWifiEnabled(false);
        return setHotspotEnabled(getHotspotConfig(),true);
    }
    
    /**
     * Clearing the flag lets the next COMPLETED broadcast start a fresh client.
     */
    public void resetOnError()
    {
        setClientInConnection( false );
    }
    
    /**
     * Tears down both roles: restores the saved AP config, turns the AP off, removes the joined
     * hotspot profile, clears devices, stops scanning and stops the server. Returns false only
     * when the reflective AP-off call throws.
     */
    public boolean disable()
    {
    	boolean retVal = true;
    	
        Log.v(TAG, "Trying to stop hotspot");
        
        //restore old configuration
        if(m_originalHotspotConfig != null) {
            // Restored before the AP is switched off, so the user's own hotspot settings are the
            // stored ones afterwards.
            setHotspotConfig(m_originalHotspotConfig);
        }
        
        setClientInConnection( false );
        
        //disable current network
        try {
            Method method = wm.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            // A null configuration with false asks the system to turn the access point off.
            method.invoke(wm, null, false);
        } catch (Exception e) {
            Log.e(TAG, "Exception in setting ap disabled - " + e.toString());
            retVal = false;
        }
        
        //remove active connection
        if(connectedSSID != "") {
        	// Deletes the saved profile of the hotspot joined through sendGift or connectToSSID.
        	removeNetwork(wm, connectedSSID);
        }
        
        
    	//clear all devicesList
    	devicesList.clearAll();    
        
    	//turn off wifi scanning
    	if( isScanReceiverRegistered ) {
    		AppActivity.app.unregisterReceiver(mWifiScanReceiver);
    		isScanReceiverRegistered = false;
    	}
    	if( wifiScanHandler != null && wifiScanHandler.hasMessages(0) ) {
    		wifiScanHandler.removeCallbacks(wifiScanRunner);
    	}
    	
        // Shut down the server:    	
        if (discoveryServerMgr != null) {
            // Cleared after stopping, so a repeated disable skips this step.
            discoveryServerMgr.stopServer();
            discoveryServerMgr = null;
        }
        
        return retVal;
    }

    public int getShareServerListeningPort() {
        // Returns the port given to startDiscovery, or 7634 if startDiscovery has not run.
        return m_HotspotPort;
    }

    /**
     * Empty body, so messages from the install-incentive branch are not shown.
     */
    public void showToaster(String msg) {
    }
    
    /**
     * Joins a discovery hotspot by the same steps as sendGift: add a quoted profile with the MD5
     * key, raise its priority above all others, disable every other network, then reconnect.
     */
    private void connectToSSID( String ssid )
    {
        Log.v( TAG, "Connecting to SSID: "+ssid );
        //the pre-shared key is the MD5 of the SSID.
        
        String preSharePwd = Utilities.getMD5(ssid);
        
        //set new config
        WifiConfiguration netConfig = new WifiConfiguration();
        // WifiConfiguration expects quoted strings for an SSID and an ASCII pre-shared key.
        netConfig.SSID = "\"" + ssid + "\"";
        netConfig.preSharedKey = "\"" + preSharePwd + "\"";
        
        wm.addNetwork(netConfig);
    
        List<WifiConfiguration> lstConfig = wm.getConfiguredNetworks();
        
        //get the current connechted SSID
        oldConnSSID = wm.getConnectionInfo().getSSID(); 
        
        Log.v(TAG, "Connecting to HS: " + ssid + " - Old SSID: " + oldConnSSID );
        
        //find the max priority
        int max_priority = -1;
        // Saved priorities 0, 3 and 7 give max_priority 8 and new_priority 18; an empty list gives
        // -1 + 10 = 9.
        for (final WifiConfiguration config : lstConfig) {
            if (config.priority + 1 > max_priority) {
                max_priority = config.priority + 1;
            }
        }
        int new_priority = max_priority + 10;
        
        //join the target network and disable the others
        for (WifiConfiguration config : lstConfig) 
        {
            //are we looking at the new SSID
            if( config.SSID != null && config.SSID.equals("\"" + ssid + "\"") ) 
            {
                //now connect
                Log.v(TAG, "Found SSID. Joining network..");
                try {
                	if( connectedSSID != "" && connectedSSID != ssid ) {
                		Log.v(TAG, "Trying to disconnect from ssid - " + ssid);
                	}
                	
                	// Disconnect first, then raise and save the priority, enable this network with
                	// disableOthers set, and reconnect.
                	wm.disconnect();
                	config.priority = new_priority;
                	wm.updateNetwork(config);
					wm.saveConfiguration();
                    wm.enableNetwork( config.networkId, true );
                    wm.reconnect();
                    connectedSSID = ssid;
                    Log.v(TAG, "Connection info: " + wm.getConnectionInfo().toString());
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.v(TAG, "Exception connecting to network - " + e.toString());
                }
            }
            else {
            	wm.disableNetwork(config.networkId);
            }
        }
    }
    
    /**
     * Joins the hotspot of a scanned device. The client itself is started later by the receiver on
     * COMPLETED, so this method only arranges the Wi-Fi connection or reports failure through
     * reenableFlowers(false).
     */
    public void sendGift( String deviceId )
    {
    	Log.v(TAG, "Receiving gift from " + deviceId);
   
    	WifiDirectDeviceInfo deviceInfo = devicesList.getDevice(deviceId);
    	
    	// A device missing from the list, or not seen in the latest scan, clears the connecting
    	// flag so another attempt can run.
    	if( deviceInfo == null  || !deviceInfo.isAvailable()) 
    	{
    		Log.v(TAG, "No device found for " + deviceId);
    		DiscoveryManager mgr = DiscoveryManager.getInstance();
    		mgr.setClientInConnection(false);
    		XMessenger.reenableFlowers(false);
    	}
    	else
    	{
    		//get the hotspot name.
    		String hotspotName = deviceInfo.getHotspotName();
    		//now connect to hotspot and download the information.
    		
            String preSharePwd = Utilities.getMD5(hotspotName);
            
            //set new config
            WifiConfiguration netConfig = new WifiConfiguration();
            netConfig.SSID = "\"" + hotspotName + "\"";
            netConfig.preSharedKey = "\"" + preSharePwd + "\"";
            
            wm.addNetwork(netConfig);
            
            try {
            
            	List<WifiConfiguration> lstConfig = wm.getConfiguredNetworks();
            	
            	//get the current connechted SSID
                oldConnSSID = wm.getConnectionInfo().getSSID(); 
                
                Log.v(TAG, "Connecting to HS: " + hotspotName + " - Old SSID: " + oldConnSSID );
                
                //find the max priority
                int max_priority = -1;
                for (final WifiConfiguration config : lstConfig) {
                    if (config.priority + 1 > max_priority) {
                        max_priority = config.priority + 1;
                    }
                }
                int new_priority = max_priority + 10;
                
                //join the target network and disable the others
                boolean foundHotspot = false;
                for (WifiConfiguration config : lstConfig) 
                {
                    //are we looking at the new SSID
                    if( config.SSID != null && config.SSID.equals("\"" + hotspotName + "\"") ) 
                    {
                        //now connect
                        Log.v(TAG, "Found SSID. Joining network..");
                        try {
                        	foundHotspot = true;
                        	if( connectedSSID != "" && connectedSSID != hotspotName ) {
                        		Log.v(TAG, "Trying to disconnect from ssid - " + hotspotName);
                        	}
                        	
                        	wm.disconnect();
                        	config.priority = new_priority;
                        	wm.updateNetwork(config);
        					wm.saveConfiguration();
                            wm.enableNetwork( config.networkId, true );
                            wm.reconnect();
                            connectedSSID = hotspotName;
                            Log.v(TAG, "Connection info: " + wm.getConnectionInfo().toString());
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.v(TAG, "Exception connecting to network - " + e.toString());
                        }
                    }
                    else {
                    	wm.disableNetwork(config.networkId);
                    }
                }
                
                if( !foundHotspot ) {
                	Log.v(TAG, "SSID Not found" + hotspotName);
                    DiscoveryManager mgr = DiscoveryManager.getInstance();
                    mgr.setClientInConnection(false);
                    XMessenger.reenableFlowers(false);
                }
            } catch (NullPointerException ex) {
                Log.v(TAG, "null point exception : " + ex);
                setClientInConnection(false);
                XMessenger.reenableFlowers(false);
            }
    	}
    	
    }
    
    /**
     * Removes every saved profile whose SSID equals the quoted name, then saves and reconnects
     * even when the list was null. Always returns false.
     */
    public static boolean removeNetwork(WifiManager wm, String ssid) {

    	Log.v( TAG,"REMOVING NETWORK: "+ssid );
    	List<WifiConfiguration> lstConfig = wm.getConfiguredNetworks();
    	if (lstConfig != null) {
            for (final WifiConfiguration config : lstConfig) {
                if (("\"" + ssid + "\"").equals(config.SSID)) {
                    wm.removeNetwork(config.networkId);
                    wm.disableNetwork(config.networkId);
                }
            }
        } else {
        	Log.v( TAG,"SKIPPING REMOVE NETWORK.." );
        }
    	wm.saveConfiguration();
    	wm.reconnect();
    	
    	return false;
	}
    
    /**
     * Drops the profile of a joined discovery hotspot and re-enables the network that was active
     * before joining. Each step runs only when its SSID is non-empty, and the hotspot step only
     * when it carries one of our prefixes.
     */
    public void removeActiveConn()
    {
    	Log.v(TAG, "Trying to disconnect the current connection..");
    	
    	Log.v("SamDebug", "Remove Active Conn: Removing conn" + connectedSSID);
    	//remove current device
    	if( connectedSSID != "" && isOurSSID(connectedSSID)) {
    		removeNetwork(wm, connectedSSID);
    	}
    	
    	if (oldConnSSID != "" && !isOurSSID(oldConnSSID)) {
            Log.v("SamDebug", "Reconnecting to the old connected SSID: "+oldConnSSID);
		
            //reconnect to the old ones
            List<WifiConfiguration> lstConfig = wm.getConfiguredNetworks();
            if (lstConfig != null) {
                for (WifiConfiguration config : lstConfig) {
                    //are we looking at the old SSID
                    if( oldConnSSID.equals(config.SSID) ) {
                        wm.enableNetwork(config.networkId, true);
                        break;
                    }
                }
            }
    	}
    	
        wm.saveConfiguration();
    }
}
