/*
 * Base activity for screens that need a signed-in API session. onCreate gets the shared APIClient
 * and sets up the action bar. It then either starts LoginActivity or runs the subclass hook and
 * builds the navigation drawer. A login result with request code 1 and RESULT_OK resumes that
 * setup with newSession true. Once signed in, onStart asks for a screen name while the loaded user
 * has none, and the drawer rows log out, open dialogs or start other activities. A static flag
 * makes instances that restart afterward finish themselves, until the next onCreate clears it.
 */
package com.beltato;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.beltato.api.APIClient;
import com.google.analytics.tracking.android.EasyTracker;

public abstract class APIActivity extends ActionBarActivity {
    /**
     * Shared client fetched in onCreate. Its auth token decides whether login is needed, and it
     * also holds the current user.
     */
    protected APIClient apiClient;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Menu resource inflated into the action bar. setupDrawer sets it to 0 when the layout has no
     * drawer, and onCreateOptionsMenu then adds nothing of its own.
     */
    protected int menuId = R.menu.action_bar_standard;
    
    /**
     * Layout inflated as the drawer list when the content has a drawer_layout but no left_drawer
     * list.
     */
    protected int drawerContentId = R.layout.drawer_list;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // finishAll is static, so creating any instance clears a finish request made earlier for
        // all instances.
        finishAll = false;
        
        apiClient = APIClient.getInstance(getString(R.string.api_url), getApplicationContext());
        setupActionBar();
        
        // With no token, login starts and the authenticated setup waits for onActivityResult;
        // otherwise the setup runs now with newSession false.
        if (apiClient.getAuthToken() == null)
            doLogin();
        else
            initializeAuthenticated(false);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // The flag is set by finishAll(), so an instance coming back from the background closes
        // instead of showing again.
        if (finishAll)
            finish();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
        // The prompt appears only when there is a token and a loaded user whose screen name is
        // null or blank. It is checked on every start, so it keeps coming back until a name is
        // stored on the user.
        if (apiClient.getAuthToken() != null)
            if (apiClient.getUser() != null)
            {
                String screenName = apiClient.getUser().getScreenName();
                if (screenName == null || screenName.trim().length() == 0)
                {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    final AlertDialog dlgScreenName = new AlertDialog.Builder(this).create();
                    final LinearLayout llScreenName = (LinearLayout)inflater.inflate(R.layout.dialog_screenname, null, false);
                    final EditText etName = (EditText)llScreenName.findViewById(R.id.etName);

                    dlgScreenName.setView(llScreenName);
                    dlgScreenName.setCancelable(true);
                    dlgScreenName.setTitle("Please Enter a Screen Name");
                    dlgScreenName.setButton(DialogInterface.BUTTON_POSITIVE, "Submit", new AlertDialog.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        { 
                            // The server reply is read as error text: a null or blank reply means
                            // the name was accepted, so it is stored on the user and shown in the
                            // drawer.
                            apiClient.postScreenName(etName.getText().toString(), new AuthAPIResponse<String>()
                            {
                                @Override
                                public void onSuccess(String data)
                                {
                                    if (data == null || data.trim().length() == 0)
                                    {
                                        apiClient.getUser().setScreenName(etName.getText().toString());
                                        setScreenName(etName.getText().toString());
                                    }
                                    else
                                    {
                                        // A non-empty reply is shown as a toast, and the dialog is
                                        // reopened so another name can be entered.
                                        dlgScreenName.show();
                                        Toast.makeText(APIActivity.this, data, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    });            
                    dlgScreenName.show();
                }
            }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Updates the name shown in the drawer; does nothing until setupDrawer has found or built the
     * list.
     */
    public void setScreenName(String name)
    {
        if (mDrawerList != null)
            ((DrawerAdapter)mDrawerList.getAdapter()).setScreenName(name);
    }
    
    /**
     * Set by the drawer listener, so that the action_settings item knows whether to open or close
     * the drawer.
     */
    private boolean drawerClosed = true;
    
    private void setupDrawer()
    {
        // These views are found only if the content already set contains them, which is why
        // initializeAuthenticated runs the subclass hook first.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        drawerClosed = true;

        // A layout without a drawer gets no action bar menu, because the menu's action_settings
        // item toggles the drawer.
        if (mDrawerLayout == null)
            menuId = 0;
        else
        {
            if (mDrawerList == null) {
                // Inflated with the drawer layout as parent for its layout params but not
                // attached, then added by hand.
                mDrawerList = (ListView) getLayoutInflater().inflate(drawerContentId, mDrawerLayout, false);
                mDrawerLayout.addView(mDrawerList);
            }
            
            mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerClosed(View arg0) {
                    drawerClosed = true;
                }

                @Override
                public void onDrawerOpened(View arg0) {
                    drawerClosed = false;
                }

                @Override
                public void onDrawerSlide(View arg0, float arg1) {
                }

                @Override
                public void onDrawerStateChanged(int arg0) {
                }});
            
            // The user may not be loaded yet. In that case the adapter starts with no name and is
            // filled in when getUser returns.
            String screenName = apiClient.getUser() != null ? apiClient.getUser().getScreenName() : null;
            final DrawerAdapter adapter = new DrawerAdapter(this, screenName, apiClient.getEmaiLogin());
            if (screenName == null)
                apiClient.getUser(new AuthAPIResponse<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        adapter.setScreenName(apiClient.getUser().getScreenName());

                    }});

            mDrawerList.setAdapter(adapter);
            
            mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Without the change-password row, the rows after logout shift up by one
                    if (!adapter.hasChangePassword && position > 1)
                        position++;
                    // Row 0 becomes -1 and matches no case. With the change-password row present,
                    // row 1 maps to 0 (logout) and row 2 to 1 (change password). Without that row,
                    // row 2 is first raised to 3 and lands on 2, the QR scanner.
                    position--;
                    switch (position) {
                    case 0:
                        // Logout
                        apiClient.logout();
                        // After apiClient.logout() the login screen opens, and a successful login
                        // reruns the authenticated setup through onActivityResult.
                        doLogin();
                        break;
                    case 1:
                        ChangePasswordDialogFragment fragment = new ChangePasswordDialogFragment();
                        fragment.setAPIClient(apiClient);
                        fragment.show(getSupportFragmentManager(), "password_dialog");
                        break;
                    case 2:
                        Intent intent = new Intent(APIActivity.this, QRScannerActivity.class);
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(APIActivity.this, BasicListActivity.class);
                        // The list screen gets its content provider through the intent, together
                        // with a flag that turns on its map.
                        intent.putExtra("listProvider", new PropertyListProvider(R.layout.listitem_property, "nearby", null, getString(R.string.title_nearby)));
                        intent.putExtra("enableMap", true);
                        startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(APIActivity.this, BasicListActivity.class);
                        intent.putExtra("listProvider", new SubcategoryListProvider(R.layout.listitem_property, "rankings", getString(R.string.title_rankings)));
                        startActivity(intent);
                        break;
                    case 5:
                        intent = new Intent(APIActivity.this, MyFavoritesActivity.class);
                        startActivity(intent);
                        break;
                    case 6:
                        intent = new Intent(APIActivity.this, BasicListActivity.class);
                        intent.putExtra("listProvider", new PropertyListProvider(R.layout.listitem_property, "todo", null, getString(R.string.title_todo)));
                        startActivity(intent);
                        break;
                    case 7:
                        DialogFragment dlg = new ChangeLocationDialogFragment();
                        dlg.show(getSupportFragmentManager(), "dialog_setlocation");
                        break;
                    case 8:
                        intent = new Intent(APIActivity.this, LegalAndPrivacyActivity.class);
                        startActivity(intent);
                        break;
                    case 9:
                        DialogFragment dfragment = new SuggestDialogFragment();
                        dfragment.show(getSupportFragmentManager(), "submit_dialog");
                        break;
                    case 10:
                        dfragment = new AboutAppDialogFragment();
                        dfragment.show(getSupportFragmentManager(), "about_dialog");
                        break;
                    }
                }
            });
        }
    }
    
    private void setupActionBar()
    {
        ActionBar ab = getSupportActionBar();

        // The home icon is shown, the title is hidden and a custom view is enabled in the bar.
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowCustomEnabled(true);

        ab.setIcon(R.drawable.icon_app);
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // menuId 0 means no drawer, so the default menu handling runs instead.
        if (menuId > 0) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(menuId, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Home moves up to the parent activity declared for this one, using NavUtils.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.action_settings:
                // The menu can be built before setupDrawer has run, or with no login at all, so
                // the tap does nothing while there is no drawer.
                if (mDrawerLayout == null)
                    return true;
                // drawerClosed holds the last open or close callback, so each tap flips the
                // drawer.
                if (drawerClosed)
                    mDrawerLayout.openDrawer(mDrawerList);
                else
                    mDrawerLayout.closeDrawers();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Response callback that shows progress on this activity and sends the user back to login when
     * the API reports an auth failure.
     */
    protected class AuthAPIResponse<T> extends ProgressAPIResponse<T>
    {
        protected AuthAPIResponse()
        {
            super(APIActivity.this);
        }
        
        @Override
        public void onAuthFailure() { doLogin(); }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one doLogin uses. A cancelled or failed login leaves the activity
        // without its authenticated setup.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            initializeAuthenticated(true);
        }
    }

    protected void doLogin()
    {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivityForResult(loginIntent, 1);
    }
    
    /**
     * Order matters: the subclass hook runs before setupDrawer, which looks for the drawer in
     * whatever content the hook has set.
     */
    private void initializeAuthenticated(boolean newSession) {
        onCreateAuthenticated(newSession);
        setupDrawer();
    }
    
    /**
     * Called when a session exists: from onCreate with false, or after a successful login with
     * true.
     */
    protected abstract void onCreateAuthenticated(boolean newSession);

    /**
     * Shared by all instances and read in onRestart.
     */
    private static boolean finishAll = false;
    /**
     * Marks instances to finish on their next restart. One already in the foreground is not
     * affected until it leaves and comes back.
     */
    public static void finishAll()
    {
        finishAll = true;
    }
}
