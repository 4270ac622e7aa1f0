/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package net.zallevex.mbc2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "net.zallevex.mbc2.permission.C2D_MESSAGE";
    }
}
