/*
 * Singleton that hands out editors: each create call wraps the given FileCmob or SessionCmob in a
 * new editor, never a cached one.
 */
package emp.HellFire.Cmobs.apihandle;

import emp.HellFire.Cmobs.api.edit.FileEditor;
import emp.HellFire.Cmobs.api.edit.SessionEditor;

/**
 * Hands out the editors of the API objects.
 */
public class CustomMobsAPIMirror {

    private static final CustomMobsAPIMirror instance = new CustomMobsAPIMirror();

    /**
     * Private, so the instance field holds the only object.
     */
    private CustomMobsAPIMirror() {
    }

    public static CustomMobsAPIMirror getInstance() {
        return instance;
    }

    public FileEditor createFileEditorFor(FileCmob mob) {
        return new FileEditor(mob);
    }

    public SessionEditor createSessionEditorFor(SessionCmob mob) {
        return new SessionEditor(mob);
    }
}
