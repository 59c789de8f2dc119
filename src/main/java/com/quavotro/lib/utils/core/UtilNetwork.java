/*
 * IPv4 helpers: parsing dotted strings into int arrays, classifying them as private by fixed
 * ranges, formatting bytes, and picking a local interface address. getIpInt and getIpStr both go
 * through getInetAddress, which walks the network interfaces and prefers a private or a public
 * IPv4 address as asked. Literal checks for IPv4 and IPv6 rely on InetAddress parsing.
 */
package com.quavotro.lib.utils.core;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class UtilNetwork {
    
    /**
     * Matches any interface name containing "rmnet", which getInetAddress treats as cellular.
     */
    private static boolean isRmnet(String iface) {
        return !UtilString.isEmpty(iface) && iface.indexOf("rmnet") != -1;
    }//isRmnet

    /**
     * Returns false for null or empty input. The two tables are read pairwise by index as lower
     * and upper bounds, and a match in any of the four ranges means private.
     */
    public static boolean isIpPrivate(String strIp) {
        
        if(!UtilString.isEmpty(strIp)) {
            
            //192.168.0.0 – 192.168.255.255
            //172.16.0.0 – 172.31.255.255
            //10.0.0.0 – 10.255.255.255
            //169.254.0.0 - 169.254.255.255

            int[] mIPInt = splitIp(strIp);

            int[][] mPRIPInt = {
                    {10, 0, 0, 0},//a
                    {169, 254, 0, 0},
                    {172, 16, 0, 0},//b
                    {192, 168, 0, 0},//c
            };//mPRIPInt

            int[][] mPUIPInt = {
                    {10, 255, 255, 255},//a
                    {169, 254, 255, 255},
                    {172, 31, 255, 255},//b
                    {192, 168, 255, 255}//c
            };//mPUIPInt

            for (int i = 0; i < mPUIPInt.length; i++) {
                if (isEqualsIpRange(mPRIPInt[i], mPUIPInt[i], mIPInt)) {
                    return true;
                }
            }//for
        }
        
        return false;
    }//isIpPrivate

    /**
     * Bounds each of the four octets separately; all three arrays must hold at least four entries.
     */
    public static boolean isEqualsIpRange(int[] ipRangeMin, int[] ipRangeMax, int[] ip) {

        if (ip[0] >= ipRangeMin[0] && ip[1] >= ipRangeMin[1] && ip[2] >= ipRangeMin[2] && ip[3] >= ipRangeMin[3]
                && ip[0] <= ipRangeMax[0] && ip[1] <= ipRangeMax[1] && ip[2] <= ipRangeMax[2] && ip[3] <= ipRangeMax[3])
            return true;//match

        return false;
    }//isEqualsIpRange

    public static int[] splitIp(String strIP) {

        int[] mIntIP = null;
        
        try {
            String[] mStrIP = split(strIP, "\\.");

            if (mStrIP.length > 1) {

                mIntIP = new int[mStrIP.length];

                for (int i = 0; i < mIntIP.length; i++) {
                    mIntIP[i] = Integer.parseInt(mStrIP[i]);
                }//for
            }
            
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return mIntIP;
    }//splitIp

    /**
     * The separator is a regular expression, so a literal dot must be passed as "\\.".
     */
    public static String[] split(String strObj, String strBy) {
        return strObj.split(strBy);
    }//split

    /**
     * Masks each byte to 0–255, so byte -64 becomes 192; dots follow only the first three values,
     * fitting 4-byte IPv4 input.
     */
    public static String getIpStr(byte[] ipAddress) {

        int count = 4;
        String mIP = "";

        for (byte b : ipAddress) {
            mIP += (b & 0xFF);
            if (--count > 0) {
                mIP += ".";
            }
        }

        return mIP;
    }//getIpStr

    public static String formatIp(String ip) {
        
        if(!UtilString.isEmpty(ip)) {
            
            char[] chars = ip.toCharArray();
            StringBuffer sbIp = new StringBuffer();
            
            for(int i=0; i<chars.length; i++) {
                if ((chars[i] >= '0' && chars[i] <= '9') || chars[i] == '.')
                    sbIp.append(chars[i]);//append
            }//for
            
            ip = sbIp.toString();
            
        }//empty ip
        
        return ip;
    }//formatIp

    /**
     * Takes the broadcast of the last address listed on the interface owning the given address;
     * that value is null for addresses without one, such as IPv6, and only SocketException is
     * caught.
     */
    public static InetAddress getBroadcast(InetAddress ipInetAddress) {

        InetAddress broadcast = null;

        try {
            for (InterfaceAddress interfaceAddress : NetworkInterface
                    .getByInetAddress(ipInetAddress)
                    .getInterfaceAddresses())
                broadcast = interfaceAddress.getBroadcast();

        } catch (SocketException e) {

            e.printStackTrace();
            System.err.println("UtilNetwork.getBroadcast" + e.getMessage());

        }

        return broadcast;
    }//getBroadcast

    /**
     * Returns null when getInetAddress found no IPv4 address.
     */
    public static int[] getIpInt(boolean allowPublicIp, boolean allowTunnel) {
        String ip = getIpStr(allowPublicIp, allowTunnel);
        if (!UtilString.isEmpty(ip))
            return splitIp(ip);
        return null;
    }

    public static String getIpStr(boolean allowPublicIp, boolean allowTunnel) {

        InetAddress inetAddress = getInetAddress(allowPublicIp, allowTunnel);

        if (inetAddress != null)
            return inetAddress.getHostAddress();

        return null;
    }

    public static InetAddress getInetAddress(boolean allowPublicIp, boolean allowTunnel) {

        InetAddress result = null;

        try {
            // This first enumeration only tests for an empty list; a fresh one is fetched below
            // for the walk.
            Enumeration<NetworkInterface> enumInterfaces = NetworkInterface.getNetworkInterfaces();
            if (enumInterfaces == null || !enumInterfaces.hasMoreElements())
                return result;//no interfaces

            enumInterfaces = NetworkInterface.getNetworkInterfaces();

            while (enumInterfaces.hasMoreElements()) {

                NetworkInterface networkInterface = enumInterfaces.nextElement();
                Enumeration<InetAddress> enumIpAddress = networkInterface.getInetAddresses();

                while (enumIpAddress.hasMoreElements()) {

                    InetAddress inetAddress = enumIpAddress.nextElement();

                    // Loopback and non-IPv4 addresses are never returned, not even as the
                    // fallback.
                    if (inetAddress.isLoopbackAddress())
                        continue;//loop back

                    if (!(inetAddress instanceof Inet4Address))
                        continue; //not IPv4

                    boolean isPrivateIp = isIpPrivate(inetAddress.getHostAddress());

                    // the last visited IPv4 address is kept as the fallback result
                    result = inetAddress;

                    // With public IPs allowed, the first public address is returned at once;
                    // otherwise the first private one (off tunnels and cellular unless tunnels are
                    // allowed). Without a match the last IPv4 seen is the result.
                    if (allowPublicIp) {

                        if (!isPrivateIp)
                            return inetAddress;//public IP

                    } else if (isPrivateIp && (allowTunnel
                            || !networkInterface.isPointToPoint()//check tunnel
                            && !isRmnet(networkInterface.getName())))//check cellular network
                        return inetAddress;

                }//END: ip enum

            }//END: network enum

        } catch (Throwable t) {
            // A failure, such as a SocketException from isPointToPoint, stops the walk and returns
            // the fallback found so far.
            System.out.println("getInetAddress:\n" + t.toString());
        }

        return result;
    }//getInetAddress

    /**
     * getByName also resolves host names; comparing the text with getHostAddress rejects them and
     * any form that does not print back identically.
     */
    public static boolean isValidIp4Address(String address) {
        try {
            InetAddress inet4Address = Inet4Address.getByName(address);
            // only a dotted IPv4 literal, not a host name or an IPv6 literal
            if (inet4Address instanceof Inet4Address && address.equals(inet4Address.getHostAddress()))
                return true;
        } catch (UnknownHostException e) {
        }
        return false;
    }//isValidIp4Address

    public static boolean isValidIp6Address(String address) {
        try {
            InetAddress inet6Address = Inet6Address.getByName(address);
            // only an IPv6 literal, which always holds a colon, unlike a host name
            if (inet6Address instanceof Inet6Address && address.contains(":"))
                return true;
        } catch (UnknownHostException ignored) {
        }
        return false;
    }//isValidIp6Address

}//class UtilNetwork
