package emp.HellFire.Cmobs.api;

import emp.HellFire.Cmobs.api.edit.SessionEditor;

/**
 * A CustomMob holding the values of one spawned mob.
 */
public interface SessionCustomMob extends CustomMob {

    /**
     * Returns the editor bound to the values of this one spawned mob.
     */
    SessionEditor getEditor();
}
