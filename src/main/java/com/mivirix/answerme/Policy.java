/*
 * Shows a privacy policy screen. onCreate inflates the layout, sets the action bar title and up
 * button, binds six text views and starts ReadFileAsync. The task shows a blocking progress dialog
 * on the UI thread and reads policy.txt from assets on a background thread through
 * readTxtFromFile. Back on the UI thread, it splits the text into sections that fill three views,
 * then dismisses the dialog. The loadData field is shared by the task and the catch block in
 * onCreate.
 */
package com.mivirix.answerme;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.nio.charset.Charset;

public class Policy extends SherlockActivity {

	TextView header,content,info,info1,contact, contact1;
	Typeface tff, tff1;
	SharedPreferences pref;
	private ActionBar mActionBar;
	Charset UTF8 = Charset.forName("UTF-8");
	String policy;
	ProgressDialog loadData;
	String[] policyA;
	
	/**
	 * Reads the asset line by line and appends "\n" after each line, so even the last line ends
	 * with a newline. On IOException it prints the trace and returns whatever was read so far,
	 * which can be "".
	 */
	public String readTxtFromFile(Context context, String Path) {

		String stringText = "";

		final int BUFFER_SIZE = 8192;
		try {
			InputStream ins = context.getAssets().open(Path);
			BufferedReader bufferReader = new BufferedReader(
					new InputStreamReader(ins, UTF8), BUFFER_SIZE);

			String currentLine;
			while ((currentLine = bufferReader.readLine()) != null) {
				stringText += currentLine;
				stringText += "\n";
			}
			bufferReader.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringText;
	}

	/**
	 * The home item is the up arrow enabled in onCreate, and it closes this activity; any other
	 * item goes to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policy);

		pref = PreferenceManager.getDefaultSharedPreferences(this);

		mActionBar = getSupportActionBar();

		mActionBar.setTitle("Privacy Policy");
		mActionBar.setDisplayHomeAsUpEnabled(true);

		header = (TextView) findViewById(R.id.policy);
		header.setTypeface(tff1);

		content = (TextView) findViewById(R.id.content);
		content.setTypeface(tff);

		info = (TextView) findViewById(R.id.info);
		info.setTypeface(tff1);

		info1 = (TextView) findViewById(R.id.info1);
		info1.setTypeface(tff);

		contact = (TextView) findViewById(R.id.contact);
		contact.setTypeface(tff1);

		contact1 = (TextView) findViewById(R.id.contact1);
		contact1.setTypeface(tff);

		try
		{
			// execute runs onPreExecute on the UI thread before doInBackground starts, so loadData
			// exists before any reading happens.
			new ReadFileAsync().execute();
		
		}catch( Exception e){
			loadData.dismiss();
			e.printStackTrace();
		}
	}
	class ReadFileAsync extends AsyncTask<Void, Void, String>
	{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadData = new ProgressDialog(Policy.this);
			loadData.setMessage("Please wait...");
			loadData.setCancelable(false);
			loadData.show();
		}
		@Override
		protected String doInBackground(Void... params) {
			String policy = null;
			try
			{
				policy = readTxtFromFile(Policy.this, "policy.txt");
				
			}catch( Exception e){
				e.printStackTrace();
			}
			// This is null only when the read above threw, since readTxtFromFile catches
			// IOException itself.
			return policy;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
			
				// Sections of the policy file are split by "&&", lines within a section by "seperate"
				String[] policyA = result.split("&&");
				// For "A&&B&&C&&D&&E", policyA is [A,B,C,D,E] and only indices 0, 2 and 4 are
				// shown; section 2 must yield at least six parts and section 4 at least two.
				String[] secondP = policyA[2].split("seperate");
				String[] thirdP = policyA[4].split("seperate");
				content.setText(policyA[0]);
				info1.setText(secondP[0]+System.getProperty("line.separator")+secondP[1]+System.getProperty("line.separator")+
				secondP[2]+System.getProperty("line.separator")+secondP[3]+System.getProperty("line.separator")+secondP[4]+System.getProperty("line.separator")+secondP[5]);
				contact1.setText(thirdP[0] +System.getProperty("line.separator")+thirdP[1]);
				
			}else{
				Log.i(getClass().getSimpleName(), "It is null");
			}
			// The dialog is dismissed after both branches, so it closes even when no text was
			// read.
			try{
				loadData.dismiss();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}

}
