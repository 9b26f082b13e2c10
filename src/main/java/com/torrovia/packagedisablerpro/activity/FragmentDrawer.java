package com.torrovia.packagedisablerpro.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.adapter.NavDrawerAdapter;
import com.torrovia.packagedisablerpro.model2.StringHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to manage the events for the Navigation Drawer
 */
public class FragmentDrawer extends Fragment {

    // Class member declarations
    private static String[] navLabels = null;

    /**
     * Must be set through setNavItemListener before the first tap, or the click handler throws.
     */
    private NavItemListener navItemListener;
    private ActionBarDrawerToggle drawerToggle;
    private View containerView;

    /**
     * Interface for defining callbacks to communicate information events for clicks in the Drawer
     */
    public interface NavItemListener {
        /**
         * position is taken from the RecyclerView for the tapped row, in label order.
         */
        void onNavItemSelected(View v, int position);
    }

    /**
     * @return List<StringHolder> This object will be used in our FragmentDrawer RecyclerView layout
     */
    private static List<StringHolder> buildNavItems() {
        // Requires navLabels to be loaded by onCreate first. Iterating a null array throws.
        List<StringHolder> items = new ArrayList<>();

        // Convert the String array into an ArrayList of StringHolder objects
        for (String title : navLabels) {
            // Construct the StringHolder object with the label text
            StringHolder stringHolder = new StringHolder();
            stringHolder.setText(title);
            items.add(stringHolder);
        }
        return items;
    }

    private DrawerLayout drawerLayout;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public FragmentDrawer() {
        /*
         * Intentionally empty constructor
        */
    }

    /**
     * The labels go into a static field, shared by all instances and kept after this fragment is
     * destroyed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load labels for navigation drawer from resources
        navLabels = getActivity().getResources().getStringArray(R.array.nav_drawer_labels);
    }

    /**
     * View for navigation drawer
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Creating a RecyclerView from the layout fragment_navigation_drawer.xml
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.drawerList);

        // Runs after onCreate has filled navLabels. Otherwise buildNavItems throws.
        NavDrawerAdapter adapter = new NavDrawerAdapter(getActivity(), buildNavItems());
        recyclerView.setAdapter(adapter);

        // This implementation of RecyclerView is configured as a ListView
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Configuring the RecyclerTouchListener described below
        RecyclerTouchListener recyclerTouchListener = new RecyclerTouchListener(getActivity(), recyclerView, new ItemClickListener() {
            // Also needs setupDrawer to have run, since drawerLayout and containerView are only
            // assigned there.
            @Override
            public void onItemClick(View v, int position) {
                // Notify the Activity upon click in Drawer
                navItemListener.onNavItemSelected(v, position);
                drawerLayout.closeDrawer(containerView);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        // Setting up the touch listener
        recyclerView.addOnItemTouchListener(recyclerTouchListener);

        // Return the inflated RecyclerView object
        return layout;
    }

    /**
     * Coordinating the drawer layout with toolbar and synchronizing the status of drawer
     */
    public void setupDrawer(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        // View of the Activity that hosts this fragment
        containerView = getActivity().findViewById(fragmentId);
        // Objects required to drive the Drawer
        this.drawerLayout = drawerLayout;

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Both callbacks rebuild the options menu so its items reflect the drawer's new
                // state.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // slideOffset runs from 0 when closed to 1 when open, so alpha fades from 1 to
                // 0.5. Half open gives 1 - 0.25 = 0.75.
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };

        // Setting the Drawer listener
        this.drawerLayout.addDrawerListener(drawerToggle);
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the sync runs after the current layout pass. The toggle icon then
                // matches the drawer's actual open or closed state.
                drawerToggle.syncState();
            }
        });
    }

    /*
      Set the listener to the activity which is hosting this fragment
     */
    public void setNavItemListener(NavItemListener navItemListener) {
        this.navItemListener = navItemListener;
    }


    /**
     * Class to handle touch events in the NavDrawer RecyclerView.
     */
    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private final GestureDetector gestureDetector;
        private final ItemClickListener listener;

        /*
          This constructor checks for gestures inside the RecyclerView.
          @param context:      the current state of the app
          @param recyclerView: a reference to the RecyclerView
          @param listener:     an instance of the ItemClickListener inner interface with the
                               appropriate methods defined
         */
        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ItemClickListener listener) {
            this.listener = listener;

            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                // Returning true makes the detector report the up event of a tap, which is how
                // onInterceptTouchEvent spots a click.
                @Override
                public boolean onSingleTapUp(MotionEvent e) {

                    // Treat a single tap as a click
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Getting the View object that was long clicked
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

                    // If listener exists and there is a child long pressed,
                    // invoke the onLongClick method
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        /* Required to be declared since implementing RecyclerView.OnItemTouchListener */
        }

        /**
         * Events reach the detector only while over a row. A tap or long press whose down event
         * lands outside any row is never recognised.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Getting the View object that was clicked on
            View child = rv.findChildViewUnder(e.getX(), e.getY());

            // If listener exists and we have child View at this position,
            // check if it is a valid tap and invoke the OnClick method
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                // Notify the listener with the View and its position
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false leaves scrolling and the row's own touch handling intact. The click
            // is reported alongside them, not instead.
            return false; // Never consume the touch event
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            // Nothing to do, clicks are handled in onInterceptTouchEvent
        }
    }

    /**
     * Interface defining methods that can receive click and long click events on specific object types.
     */
    public interface ItemClickListener {

        // Called with the clicked View and its position
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
