/*
 * Turns an IBinder into an IDeviceIdService: null stays null, a same-process binder that already
 * implements the interface is returned as is, and any other binder is wrapped in a
 * DeviceIdServiceProxy.
 */
package app.deviceid;

public abstract class DeviceIdServiceStub extends android.os.Binder implements app.deviceid.IDeviceIdService {
    /**
     * 将传入的IBinder对象转换为IDeviceIdService接口对象
     *
     * @param obj 传入的IBinder对象
     * @return 转换后的IDeviceIdService接口对象，如果传入的对象为null，则返回null
     */
    public static app.deviceid.IDeviceIdService asInterface(android.os.IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        android.os.IInterface iin = obj.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
        if (((iin != null) && (iin instanceof app.deviceid.IDeviceIdService))) {
            return ((app.deviceid.IDeviceIdService) iin);
        }
        // The proxy takes no constructor argument, so remote is assigned straight after creation.
        app.deviceid.DeviceIdServiceProxy proxy = new app.deviceid.DeviceIdServiceProxy();
        proxy.remote = obj;
        return proxy;
    }
}
