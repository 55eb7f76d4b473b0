/*
 * Test screen for user-experience collection that shows log output and a file name in scrolling
 * text views. While the activity is resumed, a receiver listens for the collector's file-written
 * and waiting broadcasts. An upload button and an "Upload Now" menu item each hand work to helper
 * classes. ExpUploadTask gives subclasses a pattern to follow: the upload runs off the main
 * thread, then a toast appears on it.
 */
package com.brinotro.chocolateime.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.octopusime.R;

/*
 * 用于测试用户体验收集的类。
 */
public class UserExpCollectorTestActivity extends FragmentActivity {

    TextView fileNameView;

    TextView logView;

    ScrollView scrollView;

    /**
     * Created once per activity instance, so the same receiver object is registered in onResume
     * and unregistered in onPause.
     */
    final BroadcastReceiver uploadReceiver = new FileWroteReceiver( this );

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
        setContentView( R.layout.test_activity );
        fileNameView = (TextView) findViewById( R.id.test_file_name );
        logView = (TextView) findViewById( R.id.test_log );
        scrollView = (ScrollView) findViewById( R.id.test_scroll );
        Button uploadBtn = (Button) findViewById( R.id.test_upload );
        uploadBtn.setOnClickListener( new UserExpTestClickListener( this ) );
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction( "com.brinotro.chocolateime.util.UsesrExpCollector.ACTION_FILE_WROTE" );
        filter.addAction( "com.brinotro.chocolateime.util.UsesrExpCollector.ACTION_WAITING" );
        // Registration is paired with onPause: unregistering a receiver that is not registered
        // throws IllegalArgumentException, so these two calls must stay matched.
        registerReceiver( uploadReceiver, filter );
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver( uploadReceiver );
    }

    /**
     * Subclasses supply doUpload, which runs on the background thread; onPostExecute then calls
     * onUploadDone on the main thread, which shows a "Task done" toast by default.
     */
    abstract class ExpUploadTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground( Void... params ) {
            doUpload();
            return null;
        }

        protected abstract void doUpload();

        @Override
        protected void onPostExecute( Void result ) {
            onUploadDone( result );
        }

        protected void onUploadDone( Void result ) {
            Toast.makeText( UserExpCollectorTestActivity.this, "Task done", Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * Builds a centered button with black 18dp text whose clicks are handed to
     * RunnableClickListener together with toRun.
     */
    private void addButton( CharSequence text, final Runnable toRun ) {
        Button btn = new Button( this );
        btn.setText( text );
        btn.setGravity( Gravity.CENTER );
        btn.setTextColor( 0xFF000000 );
        btn.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 18.0f );
        btn.setOnClickListener( new RunnableClickListener( this, toRun ) );

    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // The item id 101010 is the value that onOptionsItemSelected checks to start the task.
        menu.add( 0, 101010, 0, "Upload Now" );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean handled;
        if ( item.getItemId() == 101010 ) {
            // The task receives this activity, and the menu event counts as handled once the task
            // is started.
            new ExpCollectorCleanupTask( this ).execute();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected( item );
        }
        return handled;
    }

}
