/*
 * Entry point for the game as a MIDlet: the first startApp reads the phone model, creates the game
 * canvas and a thread over it, and passes both with fixed numbers to a Config object. Later
 * startApp calls only turn sound back on. pauseApp either clears the stage shift and disables
 * sound or sets the suspended flag, and destroyApp sets the stopped flag; both work on the shared
 * static game.
 */
package chicks;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ChickGameCanvas;
import unnamed.Config;

public class chicks_2 extends MIDlet {

    public Display display;
    public static ChickGameCanvas game;

    public String deviceModel;

    public void startApp() {
        // A resume after pauseApp keeps the running game and turns its sound back on.
        if (this.started) {
            game.sound.setEnabled(true);
            return;
        }
        this.started = true;
        this.deviceModel = System.getProperty("microedition.phone.model");
        // Falls back to a fixed name when the platform reports no model.
        if (this.deviceModel == null) {
            this.deviceModel = "NoModel";
        }
        this.display = Display.getDisplay(this);
        game = new ChickGameCanvas(this);
        this.gameThread = new Thread(game);
        new Config(this, game, this.gameThread, -6, -7, 240, 320);
    }

    public void pauseApp() {
        if ((game.stage != null) && (game.stage.state == 1001)) {
            if (game.stage.idleFrames <= 20) {
                return;
            }
            game.stage.shiftX = 0;
            game.stage.shiftY = 0;
            game.sound.setEnabled(false);
        } else {
            this.suspended = true;
            game.sound.setEnabled(true);
        }
    }

    public void destroyApp(boolean unconditional) {
        this.stopped = true;
    }

    boolean started = false;
    public boolean suspended = false;
    public boolean stopped = false;
    private Thread gameThread;
}
