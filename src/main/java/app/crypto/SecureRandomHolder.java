/*
 * Lazily creates one shared SecureRandom and hands it out, using double-checked locking on the
 * class so that threads racing on the first call still end up with the same instance.
 */
package app.crypto;

import java.security.SecureRandom;

public abstract class SecureRandomHolder {
    // 声明一个volatile的SecureRandom变量
    // 由于volatile关键字的使用，能保证在多线程环境下的可见性
    public static volatile SecureRandom secureRandom;

    // 创建一个包含16进制字符的字符数组（结果未被使用）
    static {
        "0123456789ABCDEF".toCharArray();
    }

    // 返回SecureRandom实例
    public static SecureRandom getSecureRandom() {
        // 如果SecureRandom已经被初始化，则返回它
        if (secureRandom != null) {
            return secureRandom;
        }

        // 如果SecureRandom尚未被初始化，则进行初始化
        synchronized (SecureRandomHolder.class) {
            // Checked again inside the lock because another thread may have assigned the field
            // after the unsynchronized check; volatile makes that assignment visible here.
            if (secureRandom == null) {
                // 创建一个新的SecureRandom实例
                secureRandom = new SecureRandom();
            }
        }

        // 返回SecureRandom实例
        return secureRandom;
    }
}
