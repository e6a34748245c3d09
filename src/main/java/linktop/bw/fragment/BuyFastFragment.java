package linktop.bw.fragment;

/**
 * The pack shop as a web page in MoreSetActivity; it goes back and takes keys as PagerFragment.
 */
public class BuyFastFragment extends PagerFragment {
}
