/**
 * Runs the canvas's image loading on a separate maximum-priority thread when started.
 */
public class RenderThread extends Thread {
    private GameCanvas canvas=null;

    public RenderThread(GameCanvas canvas) {
        setPriority(MAX_PRIORITY);
        this.canvas=canvas;
    }

    public void run() {
        canvas.loadImages();
    }
}
