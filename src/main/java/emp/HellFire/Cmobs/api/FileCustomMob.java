package emp.HellFire.Cmobs.api;

import emp.HellFire.Cmobs.api.edit.FileEditor;

/**
 * A CustomMob as saved in its .yml file.
 */
public interface FileCustomMob extends CustomMob {

    /**
     * Returns the editor bound to this mob's values as saved in its file.
     */
    FileEditor getEditor();
}
