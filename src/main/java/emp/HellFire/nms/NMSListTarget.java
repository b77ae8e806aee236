package emp.HellFire.nms;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The BiomeBase spawn list an entity class belongs to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NMSListTarget {

    /**
     * Read by reflection at run time, hence RUNTIME retention.
     */
    ListTargets target();

    enum ListTargets {
        /**
         * Each string must match a BiomeBase field name of the running build. NaturalSpawnTest
         * reads the same four names.
         */
        ANIMAL("at"),
        MONSTER("as"),
        WATER("au"),
        AMBIENT("av");

        private final String strTarget;

        ListTargets(String strTarget) {
            this.strTarget = strTarget;
        }

        /**
         * The name of the BiomeBase field holding the list.
         */
        public String getStrTarget() {
            return strTarget;
        }
    }
}
