package app.deviceid;

import android.os.IInterface;

/**
 * 获取设备id
 */
public interface IDeviceIdService extends IInterface {
}
