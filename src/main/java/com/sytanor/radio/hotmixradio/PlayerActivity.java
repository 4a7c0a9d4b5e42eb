/*
 * Base for secondary screens. The up arrow closes the screen, and the player action returns to
 * HomeActivity, passing the current station under "should_start_player".
 */
package com.sytanor.radio.hotmixradio;

import android.content.Intent;
import android.view.MenuItem;

import com.sytanor.radio.hotmixradio.media.StreamManager;

/**
 * Abstract activity with up navigation and an action bar item that leads back to the player.
 */
public abstract class PlayerActivity extends CastActivity {
    @Override
    protected void onActionBarReady() {
        // The action bar can be absent, so up navigation is enabled only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        showIconResource(R.drawable.ab_logo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_player:
                Intent intent = new Intent(PlayerActivity.this, HomeActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a HomeActivity already in the task and removes
                // the screens above it, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("should_start_player", StreamManager.getInstance().getCurrentStation());
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
