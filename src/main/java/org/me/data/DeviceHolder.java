/*
 * Holds a device's name and address, with equality and hashing based only on the address, so two
 * holders with the same address but different names count as one in sets and maps.
 */
package org.me.data;

public class DeviceHolder
{
    private String mName; /* name of device */
    private String mAdress; /* define adress of device */

    public DeviceHolder(String deviceName, String deviceAdress)
    {
        mName = deviceName;
        mAdress = deviceAdress;
    }

    public String getName()
    {
        return mName;
    }

    public String getAdress()
    {
        return mAdress;
    }

    public boolean isAdress()
    {
        return mAdress != null;
    }

    public String toString()
    {
        return "DeviceHolder{Name="+mName+", Adress="+mAdress+"}";
    }

    public int hashCode()
    {
        // The hash is 185 plus the address hash, or just 185 when the address is null.
        int result = 185;
        result = result+(mAdress!=null?mAdress.hashCode():0);
        return result;
    }

    public boolean equals(Object object)
    {
        boolean result = false;
        if(object!=null&&getClass()==object.getClass())
        {
            DeviceHolder otherObject = (DeviceHolder)object;
            // Two null addresses compare equal, and the name plays no part.
            result = mAdress==null?otherObject.mAdress==null:mAdress.equals(otherObject.mAdress);
        }

        return result;
    }
}
