package emp.HellFire.Cmobs.api.edit;

import emp.HellFire.Cmobs.apihandle.FileCmob;

/**
 * Editor bound to one FileCmob.
 */
public class FileEditor {

    /**
     * Set once in the constructor; the editor never switches to another mob.
     */
    private final FileCmob mob;

    public FileEditor(FileCmob mob) {
        this.mob = mob;
    }
}
