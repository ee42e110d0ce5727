/*
 * Declares one accessor through which an implementer supplies its ViewBehavior.
 */
package app.core;

public interface BehaviorProvider {
    ViewBehavior getBehavior();
}
