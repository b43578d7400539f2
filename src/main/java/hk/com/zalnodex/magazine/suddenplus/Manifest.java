/*
 * Holds string constants that name two permissions scoped to the application's package.
 */
package hk.com.zalnodex.magazine.suddenplus;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="hk.com.zalnodex.magazine.suddenplus.permission.C2D_MESSAGE";
  public static final String UA_DATA="hk.com.zalnodex.magazine.suddenplus.permission.UA_DATA";
    }
}
