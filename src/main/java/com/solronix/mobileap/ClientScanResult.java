package com.solronix.mobileap;

/**
 * This class holds the information about clients connected to wireless AP
 */
public class ClientScanResult
{
    /**
     * IP address of the client
     */
    private String IpAddr;

    /**
     * MAC address of the client
     */
    private String HWAddr;

    /**
     * Device Name of the client
     */
    private String Device;

    /**
     * Is the client reachable?
     */
    private boolean isReachable;

    /**
     * Addresses and name are stored as plain strings in whatever format the caller supplies;
     * nothing is parsed or checked.
     */
    public ClientScanResult(String ipAddr, String hWAddr, String device,
            boolean isReachable)
    {
        IpAddr = ipAddr;
        HWAddr = hWAddr;
        Device = device;
        setReachable(isReachable);
    }

    public String getIpAddr()
    {
        return IpAddr;
    }

    public void setIpAddr(String ipAddr)
    {
        IpAddr = ipAddr;
    }

    public String getHWAddr()
    {
        return HWAddr;
    }

    public void setHWAddr(String hWAddr)
    {
        HWAddr = hWAddr;
    }

    public String getDevice()
    {
        return Device;
    }

    public void setDevice(String device)
    {
        Device = device;
    }

    /**
     * Reachability is a stored flag; this class never re-tests it.
     */
    public void setReachable(boolean isReachable)
    {
        this.isReachable = isReachable;
    }

    public boolean isReachable()
    {
        return isReachable;
    }
}
