// Stand-in for Fragmentation 1.3.x: the horizontal animator. The library's own slide resources are not
// shipped here, so it carries no animation ids; transactions run without animation.
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
    public DefaultHorizontalAnimator() {
        super(0, 0, 0, 0);
    }
}
