package altetix.aecgenova;

/**
 * Permission name constants scoped to the altetix.aecgenova package.
 */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "altetix.aecgenova.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE = "altetix.aecgenova.permission.C2D_MESSAGE";
    }

}
