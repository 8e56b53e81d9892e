package x0;

import com.lorrirex.android.mainmenu.MainMenu;

import app.startup.StartupTask;

/**
 * Kind 0 runs the start-up checks (StartupTask 15, with this holder as its target) on a new
 * thread; kind 1, posted to the UI thread once the licence checker is built, starts the licence
 * check.
 */
public final class MainMenuHolder implements Runnable {
    public final MainMenu mainMenu;
    public final int kind;

    public MainMenuHolder(MainMenu mainMenu, int kind) {
        this.mainMenu = mainMenu;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                new Thread(new StartupTask(this, 15)).start();
                return;
            default:
                mainMenu.licenseChecker.checkAccess();
        }
    }
}
