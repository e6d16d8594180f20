/*
 * Hosts the video-on-demand screens inside a navigation drawer. onCreate wires up the drawer,
 * copies three intent extras into one shared Bundle, and puts the first list fragment into the
 * frame container. The menu handlers close the drawer and repaint the menu highlight. Of these,
 * only onClickVodMenu swaps the content fragment, and it reuses the same Bundle. The back key
 * closes an open drawer and then still goes through the default handling.
 */
package vod;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.calribex.mobile.R;

public class VodActivity extends AppCompatActivity{

    private DrawerLayout mDrawerLayout;
    private ViewGroup mMainLayout;
    /**
     * Built once in onCreate and handed to every fragment passed through ReplaceFragment, so each
     * fragment receives this same Bundle object.
     */
    Bundle args;
    TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vod);
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);
        mMainLayout = (ViewGroup)findViewById(R.id.webLayout);
        title = (TextView)findViewById(R.id.title);
        title.setText("MX Player");

        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {


            // slideOffset goes from 0 (closed) to 1 (open), so the main content moves by that
            // fraction of the drawer width. For example, a 300px drawer that is half open shifts
            // the content by 150px. The drawer is then brought to front and laid out again so it
            // stays drawn above the shifted content.
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // API 11 and up: slide the main content along with the drawer
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    mMainLayout.setTranslationX(slideOffset * drawerView.getWidth());

                mDrawerLayout.bringChildToFront(drawerView);
                mDrawerLayout.requestLayout();
            }

            public void onDrawerOpened(View drawerView) {
            }

            public void onDrawerClosed(View drawerView) {

            }

            public void onDrawerStateChanged(int newState) {

            }


        });


        // getStringExtra returns null for a missing extra, and that null is stored in the Bundle
        // as is.
        String provider = getIntent().getStringExtra("provider");
        String usernm=getIntent().getStringExtra("username");
        String pass=getIntent().getStringExtra("pass");


        args = new Bundle();
        args.putString("provider", provider);
        args.putString("username",usernm);
        args.putString("pass",pass);

        // The first fragment is not added to the back stack, so pressing back from it leaves the
        // activity.
        ReplaceFragment(new VodChannelList(),args);

    }

    public void onClickIptvMenu(View view){

        mDrawerLayout.closeDrawers();

        // Highlight indexes are 0 for television, 1 for video, 2 for guide and 3 for messages.
        resetMenuHighlight(0);
    }

    public void onClickGuideMenu(View view){

        resetMenuHighlight(2);
        mDrawerLayout.closeDrawers();
    }

    /**
     * This is the only menu handler that changes the content. It shows a fresh categories
     * fragment, which reads username, pass and provider from args.
     */
    public void onClickVodMenu(View view){
        resetMenuHighlight(1);
        mDrawerLayout.closeDrawers();
        ReplaceFragment(new VodCategoriesFragment(), args);
    }

    public void onClickMessagesMenu(View view){

        resetMenuHighlight(3);
        mDrawerLayout.closeDrawers();
    }

    public void onClickParental(View v)
    {
        mDrawerLayout.closeDrawers();
    }

    public void onClickMenu(View v)
    {
        mDrawerLayout.openDrawer(Gravity.LEFT);

    }

    /**
     * The arguments are attached before the transaction so the fragment can read them in its own
     * lifecycle callbacks. replace removes whatever fragment currently occupies the frame. No
     * back-stack entry is added, and commit schedules the change rather than running it at once.
     */
    public void ReplaceFragment(Fragment fragment, Bundle bundle)
    {
        fragment.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frame, fragment);
        ft.commit();
    }
    public void handleBackButton()
    {
        // Only an open drawer is closed. The key event is not consumed here.
        if(mDrawerLayout.isDrawerOpen(Gravity.START))
        {
            mDrawerLayout.closeDrawers();

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // super is called for every key, including back, so back still runs its default action
        // (popping the fragment back stack or finishing) even after the drawer closes.
        if(keyCode == android.view.KeyEvent.KEYCODE_BACK)
        {
            handleBackButton();

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each of the four entries gets its selected icon and color only when its index matches. For
     * example, resetMenuHighlight(1) highlights video and resets the other three. A value outside
     * 0 to 3 leaves all four unselected.
     */
    private void resetMenuHighlight(int menuItem){
        setMenuItemHighlight(
                (ViewGroup)findViewById(R.id.iptvButton),
                (menuItem == 0 ? R.drawable.icon_television_selected : R.drawable.icon_television),
                (menuItem == 0 ? R.color.menuItemSelected : R.color.menuItemUnselected),
                (ViewGroup)findViewById(R.id.drawer_item_television));

        setMenuItemHighlight(
                (ViewGroup)findViewById(R.id.vodButton),
                (menuItem == 1 ? R.drawable.icon_video_selected : R.drawable.icon_video),
                (menuItem == 1 ? R.color.menuItemSelected : R.color.menuItemUnselected),
                (ViewGroup)findViewById(R.id.drawer_item_video));

        setMenuItemHighlight(
                (ViewGroup)findViewById(R.id.guideButton),
                (menuItem == 2 ? R.drawable.icon_guide_selected : R.drawable.icon_guide),
                (menuItem == 2 ? R.color.menuItemSelected : R.color.menuItemUnselected),
                (ViewGroup)findViewById(R.id.drawer_item_guide));

        setMenuItemHighlight(
                (ViewGroup)findViewById(R.id.messagesButton),
                (menuItem == 3 ? R.drawable.icon_mail_selected : R.drawable.icon_mail),
                (menuItem == 3 ? R.color.menuItemSelected : R.color.menuItemUnselected),
                (ViewGroup)findViewById(R.id.drawer_item_messages));
    }

    private void setMenuItemHighlight(ViewGroup menuItem, int iconResId, int textColorId, ViewGroup drawerMenuItem){
        // Both groups must have an ImageView as child 0 and a TextView as child 1, or these casts
        // throw. The same icon and color are applied to the menu button and to its drawer twin.
        ImageView icon = (ImageView)menuItem.getChildAt(0);
        TextView text = (TextView)menuItem.getChildAt(1);
        icon.setImageResource(iconResId);
        text.setTextColor(this.getResources().getColor(textColorId));

        icon = (ImageView)drawerMenuItem.getChildAt(0);
        text = (TextView)drawerMenuItem.getChildAt(1);
        icon.setImageResource(iconResId);
        text.setTextColor(this.getResources().getColor(textColorId));
    }

}
