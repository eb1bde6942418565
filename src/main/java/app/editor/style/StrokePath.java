/*
 * Keeps four Android Path objects, each created once in the constructor, that callers grow piece
 * by piece: the addTo methods append a given path with Path.addPath. The getters return the same
 * live instances, so changes made through them show up here and in later appends.
 */
package app.editor.style;

import android.graphics.Path;

public class StrokePath {
    private Path wholePath;
    private Path leftPath;
    private Path rightPath;

    private Path innerPath;
    public StrokePath() {
        wholePath = new Path();
        leftPath = new Path();
        rightPath = new Path();
        innerPath = new Path();
    }

    public Path getInnerPath() {
        return innerPath;
    }

    public Path getLeftPath() {
        return leftPath;
    }

    public Path getWholePath() {
        return wholePath;
    }

    public void addToInnerPath(Path path) {
        innerPath.addPath(path);
    }
    public void addToLeftPath(Path path) {
        leftPath.addPath(path);
    }
    public void addToWholePath(Path path) {
        wholePath.addPath(path);
    }

    @Override
    public String toString() {
        return "StrokePath{" + "wholePath=" + wholePath + ", leftPath=" + leftPath + ", rightPath=" + rightPath + '}';
    }
}
