/*
 * Holds the custom C2D_MESSAGE permission name as a constant.
 */
package ir.prirovio.and.pandorair;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ir.prirovio.and.pandorair.permission.C2D_MESSAGE";
    }
}
