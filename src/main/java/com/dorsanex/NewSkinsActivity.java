/*
 * Lets the user pick an app skin from a list and applies it at once. A tap applies the skin if a
 * time-limited skin reward is still running or if the model reports the skin as selectable.
 * Applying it stores the skin in the model, reapplies the theme and redraws the list. The skin in
 * use at open time is kept, so leaving by up or back returns RESULT_OK only when the chosen skin's
 * position differs.
 */
package com.dorsanex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.adapter.SkinListAdapter;
import com.dorsanex.model2.Skin;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.AppInfo;

import java.util.Date;

public class NewSkinsActivity extends GenericAppCompatActivity
{

    private ListView skinListView;
    private SkinListAdapter skinAdapter;

    // to check if user make new selection:
    private Skin originalSkin;
    /**
     * Compared with originalSkin by getPosition, not by object identity, to decide whether the
     * skin changed.
     */
    private Skin currentSkin;

    private void finishIfSkinChanged()
    {
        // Equal positions mean no change: nothing is set or finished here, and the caller gets the
        // default result.
        if (currentSkin.getPosition() != originalSkin.getPosition())
        {
            setResult(GenericAppCompatActivity.RESULT_OK);
            finish();
        }
    }

    private void selectSkin(Skin skin)
    {
        // Both branches do the same work; a running reward only skips the isSkinSelectable check.
        // A skin that passes neither check is ignored without any message.
        if (hasActiveSubscription())
        {
            getModel().setSkin(skin);
            currentSkin = skin;
            applyTheme();
            skinAdapter.notifyDataSetChanged();
        }
        else if (getModel().isSkinSelectable(skin))
        {
            getModel().setSkin(skin);
            currentSkin = skin;
            applyTheme();
            skinAdapter.notifyDataSetChanged();
        }
    }

    private boolean hasActiveSubscription()
    {
        PreferenceStore prefs = new PreferenceStore(this);
        // No stored end time means no reward. Otherwise the reward counts only while its end time
        // is strictly in the future, so an end time of 10:00 checked at 09:59 gives true and
        // checked at exactly 10:00 gives false.
        Date rewardEndDate = prefs.getSkinRewardEndTime();
        if (rewardEndDate == null)
        {
            return false;
        }
        else
        {
            return rewardEndDate.after(new Date());
        }
    }

    private void hideRestorePurchases()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The menu is reached through the toolbar, which setSupportActionBar made the action bar.
        // This is the menu into which onCreateOptionsMenu inflates the restore group just before
        // this call.
        toolbar.getMenu().setGroupVisible(R.id.group_restore_purchases, false);
    }
    
    @Override
    public boolean onSupportNavigateUp() {
        // When the skin changed, finishIfSkinChanged has already set RESULT_OK and finished. The
        // following finish covers the unchanged case.
        finishIfSkinChanged();
        finish();
        return true;
    }     

    public void close(View view)
    {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("NewSkinsActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.skins_new);

        // Both references start at the model's skin, so leaving before any tap counts as no
        // change.
        originalSkin = getModel().getSkin();
        currentSkin = originalSkin;

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.skins);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        new Handler();

        skinListView = (ListView)this.findViewById(R.id.skin_list_view);
        skinAdapter = new SkinListAdapter(this);
        skinListView.setAdapter(skinAdapter);
        skinListView.setDivider(null);
        skinListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                Skin skin = (Skin)skinAdapter.getItem(position);
                selectSkin(skin);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        Log.d("NewSkinsActivity", "onCreateOptionsMenu");
        getMenuInflater().inflate(MenuIds.skins_menu, menu);
        hideRestorePurchases();

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Runs before super.onKeyDown, so RESULT_OK is already set before the default back
        // handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finishIfSkinChanged();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AppInfo.isBasicEdition(this);
    }

}
