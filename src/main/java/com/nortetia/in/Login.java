/*
 * Lets the user enter a key, fetches the image names listed for that key from a web service,
 * caches up to the first ten images in a local database, then saves the key and opens
 * CurlActivity. Two AsyncTasks run in a chain: getimagesfromserver fills objArraylist in the
 * background, and only on success does its onPostExecute start getbitmapimages. The activity
 * fields key, objArraylist, progressDialog and dh are shared by both tasks. The progress dialog is
 * shown by the first task and dismissed either on a failure there or at the end of the second
 * task.
 */
package com.nortetia.in;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends Activity {

    Button btnLogin;
    ProgressDialog progressDialog;
    EditText edtkey;
    /**
     * Read from the field at each click, then used in both request URLs, saved to preferences and
     * passed to the next activity.
     */
    String key;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Filled by the first task, read by the second and passed to CurlActivity under "array".
     */
    ArrayList<String> objArraylist = new ArrayList<String>();
    ArrayList<byte[]> objBitmapArrayList = new ArrayList<byte[]>();
    Bitmap myBitmap;
    /**
     * Created in getbitmapimages.onPreExecute, so it is null until the first successful name
     * lookup.
     */
    DatabaseHandler dh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The "key" entry here holds the last key that got as far as opening the album.
        pref = getApplicationContext().getSharedPreferences("MyPref1", MODE_PRIVATE);
        editor = pref.edit();
        btnLogin = findViewById(R.id.login);

        edtkey = findViewById(R.id.edtkey);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                key = edtkey.getText().toString();
                // An empty entry only marks the field and starts no request.
                if (TextUtils.isEmpty(key)) {
                    edtkey.setError("Enter Key");
                } else {
                    // ckey is null when no key was saved; all three branches below start the same
                    // lookup, so the saved key does not change what is requested.
                    String ckey=pref.getString("key",null);

                    if(ckey!=null) {
                        if (key.equals(ckey)) {
                            new getimagesfromserver().execute();
                        } else {
                            new getimagesfromserver().execute();
                        }
                    }else
                    {
                        new getimagesfromserver().execute();
                    }
                }
            }
        });

    }

    private class getimagesfromserver extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Login.this);
            progressDialog.setMessage("Please wait..., your album is preparing");
            progressDialog.setTitle("ProgressDialog");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // The dialog cannot be dismissed by the user and stays up until one of the
            // onPostExecute methods closes it.
            progressDialog.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                // The key is URL-encoded as UTF-8 for the query string.
                String url = "http://album-service.example/api/Ebook/ClientFile?Key=" + URLEncoder.encode(key, "UTF-8");
                HttpHandler sh = new HttpHandler();
                String jsonStr = sh.makeServiceCall(url);
                // Any body containing the text "Exception" or "Server Error" takes that path
                // without parsing; a null body throws and ends up as "Server Error".
                if (jsonStr.contains("Exception")) {
                    result = "Exception";
                } else if (jsonStr.contains("Server Error")) {
                    result = "Server Error";
                } else {
                    // Expects an object whose "Data" array holds objects with an "_imgname"
                    // string; for example, three entries yield three names, and a missing field
                    // throws and is reported as "Server Error".
                    JSONObject jsonfeed = new JSONObject(jsonStr);
                    JSONArray objarray = jsonfeed.getJSONArray("Data");
                    System.out.println("lenth----------------->"+objarray.length());
                    // Cleared so a repeated login does not append to the previous list.
                    objArraylist.clear();
                    for (int i = 0; i < objarray.length(); i++) {
                        JSONObject jsonimage = objarray.getJSONObject(i);
                        String imagename = jsonimage.getString("_imgname");
                        objArraylist.add(imagename);
                    }
                    result = "fine";
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // Network, parse and other failures all map to "Server Error", so result is never
                // null.
                result = "Server Error";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // An "Exception" result is shown as a wrong key.
            if (s.equalsIgnoreCase("Exception")) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Please Enter correct key", Toast.LENGTH_SHORT).show();
                edtkey.setError("Please Enter correct key");
            } else if (s.equalsIgnoreCase("Server Error")) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Server error", Toast.LENGTH_SHORT).show();
            } else {
                // The dialog stays open here because the second task dismisses it.
                new getbitmapimages().execute();
            }
            super.onPostExecute(s);
        }

    }

    private class getbitmapimages extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dh = new DatabaseHandler(getApplicationContext());
            // Runs on the UI thread before downloading, so only the current key's images remain
            // cached.
            dh.deleteTable();
        }
        @Override
        protected String doInBackground(Void... params) {
            try {
                // Only the first ten images are downloaded and cached up front
                int firstloopsize=0;
                // firstloopsize becomes the smaller of the list size and 10: 25 names give 10, 4
                // names give 4.
                int totalsize=objArraylist.size();
                if(totalsize>=10)
                {
                    firstloopsize=10;
                }else
                {
                    firstloopsize=objArraylist.size();
                }
                for (int i = 0; i < firstloopsize; i++) {
                    System.out.println("===============================>"+objArraylist.size());

                    // The key and image name are inserted into this path without encoding.
                    URL url = new URL("http://album-service.example/RootImage/" + key + "/" + objArraylist.get(i));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // If the stream does not decode, myBitmap is null and compress throws, ending
                    // the loop.
                    myBitmap = BitmapFactory.decodeStream(input);
                    ByteArrayOutputStream bStream = new ByteArrayOutputStream();
                    myBitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
                    byte[] byteArray = bStream.toByteArray();
                    // Each image is stored as PNG bytes under its name.
                    dh.addEntry(objArraylist.get(i),byteArray);
                }
            } catch (Exception e) {
                // One failed image stops the remaining downloads, but earlier entries stay and
                // onPostExecute still opens the album.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // A failure in dismiss is caught so navigation below still happens.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The key is saved however many images were cached.
            editor.putString("key",key);
            editor.commit();

            Intent i = new Intent(Login.this, CurlActivity.class);
            Bundle b = new Bundle();

            // The full name list is passed, including names beyond the ten cached ones.
            b.putStringArrayList("array", objArraylist);
            b.putString("key", key);
            i.putExtras(b);
            startActivity(i);
            super.onPostExecute(s);
        }
    }
}
