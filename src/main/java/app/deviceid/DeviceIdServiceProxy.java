/*
 * Client-side Binder proxy whose getDeviceId writes the service's interface token, sends it as
 * transaction code 1 to the remote binder, rethrows any exception the remote side reported, and
 * returns the reply string.
 */
package app.deviceid;

public final class DeviceIdServiceProxy implements app.deviceid.IDeviceIdService {
    /**
     * Must be set before any call; DeviceIdServiceStub.asInterface assigns it right after creating
     * the proxy.
     */
    public android.os.IBinder remote;

    // 获取设备ID
    public final java.lang.String getDeviceId() throws android.os.RemoteException {
        // 创建Parcel对象，用于跨进程通信
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        java.lang.String result;
        try {
            // 写入接口令牌
            data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
            // 执行远程调用
            this.remote.transact(1, data, reply, 0);
            // 读取异常信息
            reply.readException();
            // 读取结果
            result = reply.readString();
        }
        finally {
            // 回收Parcel对象
            reply.recycle();
            // Both parcels are recycled in finally so they go back to the pool even when transact
            // or readException throws.
            data.recycle();
        }
        return result;
    }

    @Override
    public final android.os.IBinder asBinder() {
        return remote;
    }
}
