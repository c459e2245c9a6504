/*
 * Holds the app's package-scoped permission name as a constant that code can refer to.
 */
package il.ac.evrotor.davidson.thebrain;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="il.ac.evrotor.davidson.thebrain.permission.C2D_MESSAGE";
    }
}
