package emp.HellFire.Cmobs.api.edit;

import emp.HellFire.Cmobs.apihandle.SessionCmob;

/**
 * Editor bound to one SessionCmob.
 */
public class SessionEditor {

    /**
     * Set once in the constructor; the editor never switches to another mob.
     */
    private final SessionCmob mob;

    public SessionEditor(SessionCmob mob) {
        this.mob = mob;
    }
}
