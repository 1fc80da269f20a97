/*
 * Shows a list of image names one page at a time. Each page is read from the SQLite cache, and on
 * a miss that page and every later page are downloaded in the background before it is shown. The
 * name list and the album key come from the launching Intent. A tap right of centre steps forward
 * and a tap on the left half steps back. currentindex holds the last index passed to ShowImages,
 * and the background task calls ShowImages again once the requested page is stored.
 */
package com.nortetia.in;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;

public class CurlActivity extends Activity implements mycustominterface {

    ImageView imgpage;
    ArrayList<String> objArraylist;
    int currentindex;
    DatabaseHandler dh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curl);
        imgpage = findViewById(R.id.imgpage);
        // The Intent must carry the "array" extra, because size() is called on it below.
        objArraylist = getIntent().getStringArrayListExtra("array");
        dh = new DatabaseHandler(getApplicationContext());
        imgpage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The target is picked before the action is checked. For example, with a width of
                // 400, x=300 gives currentindex+1 and x=100 gives currentindex-1, and x=200 also
                // steps back because the test is strict.
                int index = event.getX() > v.getWidth() / 2 ? currentindex + 1 : currentindex - 1;
                // Only ACTION_UP navigates, and the bounds check stops at both ends; returning
                // true consumes every event.
                if (event.getAction() == MotionEvent.ACTION_UP && index >= 0 && index < objArraylist.size()) {
                    ShowImages(CurlActivity.this, index, objArraylist.size());
                }
                return true;
            }
        });
        // With an empty list nothing is shown.
        if (objArraylist.size() > 0) {
            ShowImages(this, 0, objArraylist.size());
        }
    }

    @Override
    public void ShowImages(Context context, int startindex, int totalimagesize) {
        currentindex = startindex;
        // On a cache hit the stored bytes are decoded directly on the main thread.
        byte[] image = dh.getImage(objArraylist.get(startindex));
        if (image != null) {
            imgpage.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        } else {
            // On a miss this fetches from startindex through to the end of the list, not just one
            // page.
            new getbitmapimages().execute(startindex, totalimagesize);
        }
    }

    private class getbitmapimages extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                // params[0] is the first index and params[1] is the exclusive end, which is the
                // list size.
                for (int i = params[0]; i < params[1]; i++) {
                    // Names already cached are skipped, so repeat calls do not insert a second row
                    // for them.
                    if (dh.getImage(objArraylist.get(i)) == null) {
                        URL url = new URL("http://album-service.example/RootImage/" + getIntent().getStringExtra("key") + "/" + objArraylist.get(i));
                        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
                        BitmapFactory.decodeStream(url.openStream()).compress(Bitmap.CompressFormat.PNG, 100, bStream);
                        dh.addEntry(objArraylist.get(i), bStream.toByteArray());
                    }
                }
            } catch (Exception e) {
                // Any failure ends the loop, so pages stored before it stay cached and later ones
                // are not fetched.
                e.printStackTrace();
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer startindex) {
            // The page is shown only if it was stored; otherwise ShowImages would miss again and
            // start another task.
            if (dh.getImage(objArraylist.get(startindex)) != null) {
                ShowImages(CurlActivity.this, startindex, objArraylist.size());
            }
        }
    }
}
