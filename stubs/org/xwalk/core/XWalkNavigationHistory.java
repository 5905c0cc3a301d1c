/*
 * Stand-in for Crosswalk's XWalkNavigationHistory, which no registry serves: the pages an XWalkView
 * stand-in loaded, and the one it shows.
 */
package org.xwalk.core;

import java.util.ArrayList;
import java.util.List;

public class XWalkNavigationHistory {

    public enum Direction { BACKWARD, FORWARD }

    private final List<String> urls = new ArrayList<>();
    private int current = -1;

    void add(String url) {
        urls.subList(current + 1, urls.size()).clear();
        urls.add(url);
        current++;
    }

    String current() {
        return current < 0 ? null : urls.get(current);
    }

    public boolean canGoBack() {
        return current > 0;
    }

    public void navigate(Direction direction, int steps) {
        int target = current + (direction == Direction.BACKWARD ? -steps : steps);
        current = Math.max(0, Math.min(urls.size() - 1, target));
    }
}
