package sa.evlevio.thobiapp.utilities;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * After a rotation or process restore a ViewPager2 shows the pages the system restored, tagged
 * "f" + position, and never asks its adapter's createFragment for them. The pager adapters that
 * keep their pages in fields or a list take those in place of the ones they created.
 */
public final class PagerFragments {

    private PagerFragments() {
    }

    /** The page restored at the position, or the created one when there is none. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T restoredOr(FragmentActivity activity, int position, T created) {
        Fragment restored = activity.getSupportFragmentManager().findFragmentByTag("f" + position);
        return restored != null ? (T) restored : created;
    }
}
