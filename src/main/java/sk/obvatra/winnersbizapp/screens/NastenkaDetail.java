/*
 * Shows one item from the cached wall list, chosen by the ITEMONWALL index passed in the intent,
 * together with its comments, and lets the user add a comment or toggle a like. updateInfo fills
 * the author, image, text, date and the comment and like markers from the cached item. Comments
 * are requested by GetDataTask, both on create and on pull-to-refresh, through ws_getComments.
 * Each server answer comes back through onWSResponse as a request id and a parse state. A new
 * comment triggers a fresh comment load, and a like keeps its button disabled until the answer
 * arrives. Each request sends the consultant ID, the cached item's ItemID and the ITEMONWALL
 * index.
 */
package sk.obvatra.winnersbizapp.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Map;

import sk.obvatra.winnersbizapp.Config;
import sk.obvatra.winnersbizapp.MyApplication;
import sk.obvatra.winnersbizapp.R;
import sk.obvatra.winnersbizapp.WSCommunicator;
import sk.obvatra.winnersbizapp.customviews.TextViewLight;
import sk.obvatra.winnersbizapp.helpers.DownloadImagesComment;
import sk.obvatra.winnersbizapp.helpers.DownloadImagesOnWall;
import sk.obvatra.winnersbizapp.helpers.FontLoader;

public class NastenkaDetail extends Activity
{
	ScrollView mScrollView;
	PullToRefreshScrollView mPullRefreshScrollView;
	ProgressDialog barProgressDialog;
	AlertDialog.Builder builder;

	/**
	 * Index of the shown item in WSCommunicator's wall list; -1 means the intent carried no index.
	 */
	public int ITEMONWALL;

	@Override protected void onResume()
	{
		super.onResume();
	   	// Registers this screen with WSCommunicator on every resume, then moves focus back to the
	   	// focus layout.
	   	WSCommunicator.setActivity(this);

	   	LinearLayout focus=(LinearLayout)findViewById(R.id.focus);
		focus.requestFocus();
	}

	@Override protected void onPause()
	{
		super.onPause();
		// Ends any pull-to-refresh animation that is still running when the screen leaves the
		// foreground.
		mPullRefreshScrollView.onRefreshComplete();
	}


	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nastenka_detail);

		/* nastavenie focusu na layout */
		LinearLayout focus=(LinearLayout)findViewById(R.id.focus);
		focus.requestFocus();

	    Intent occ=getIntent();
	    // When the extra is missing, the default -1 makes the screen close at once and skips the
	    // rest of the setup.
	    ITEMONWALL=occ.getIntExtra("ITEMONWALL",-1);
	    if (ITEMONWALL==-1)
	    {
	    	onBackPressed();
	    } else
	    {

	    	/* setup pull to refresh */
			mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);

			mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
			{
				public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
				{

					// When the device is offline, the refresh indicator is stopped right away and
					// an alert is shown, so the pull does not stay spinning.
					if ( ((MyApplication)getApplication()).isOnline() ) new GetDataTask().execute();
					else
					{
						mPullRefreshScrollView.onRefreshComplete();
						showAlert("Chyba s pripojen\u00edm na internet","Skontrolujte si pripojenie na internet.");
					}

				}
			});

			mScrollView=mPullRefreshScrollView.getRefreshableView();
	    
		    ImageButton btnBack=(ImageButton)findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {onBackPressed();} });
			
			EditText txtComment=(EditText)findViewById(R.id.txtComment);
		    txtComment.setTypeface(FontLoader.getTypeFace(txtComment.getContext(), "OPENSANSL"));
		    
			barProgressDialog = new ProgressDialog(this);
			barProgressDialog.setTitle(getText(R.string.nstPridKom));
			barProgressDialog.setMessage(getText(R.string.nstOdosielanie));
			barProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable; it closes only when onWSResponse receives the WS_ADD_COMMENT answer.
			barProgressDialog.setCancelable(false);
			
			Button btnPost=(Button)findViewById(R.id.btnPost);
		    btnPost.setTypeface(FontLoader.getTypeFace(btnPost.getContext(), "OPENSANS"));
		    btnPost.setOnClickListener(new View.OnClickListener() {public void onClick(View v) { sendComment(); } });
		    
			builder = new AlertDialog.Builder(this);
		    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		        // Both dialog buttons share this listener and only close the dialog; "retry" does
		        // not resend the comment.
		        public void onClick(DialogInterface dialog, int which) {}
		    };
			builder.setMessage("Koment\u00e1r sa nepodarilo nahra\u0165. Overte pripojenie k internetu.").setPositiveButton("Sk\u00fasi\u0165 znova", dialogClickListener).setNegativeButton("Zru\u0161i\u0165", dialogClickListener);
			
			Button btnLike=(Button)findViewById(R.id.btnLike);
			// Goes through changeLike, which disables the button until the WS_CHANGE_FAVOURITE
			// answer arrives.
			btnLike.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {changeLike();}});
			
			Button btnComment=(Button)findViewById(R.id.btnComment);
			btnComment.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					final EditText txtComment=(EditText)findViewById(R.id.txtComment);
					txtComment.requestFocus();
					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    // Focuses the comment field and forces the soft keyboard open, so the user can
				    // type straight away.
				    mgr.showSoftInput(txtComment, InputMethodManager.SHOW_FORCED);
				}
			});
			
			


			updateInfo();
			// The first comment load runs at once; updateInfo has already shown the item from the
			// cache.
			new GetDataTask().execute();
	    }
	}


	private void sendComment()
	{
		
		EditText txtComment=(EditText)findViewById(R.id.txtComment);
		String comment=txtComment.getText().toString();
		// Empty text sends nothing and shows no spinner; there is no other check on the text.
		if (comment.length()>0)
		{
			barProgressDialog.show();
	    	
	    	String consultantID=WSCommunicator.getConsultantID();
	    	String itemID=WSCommunicator.getItemsOnWallItem(ITEMONWALL).get("ItemID");
			WSCommunicator.ws_sendComment(consultantID, itemID,comment, ITEMONWALL);
		}
			
		
	}

	private void changeLike()
	{
		Button btnLike=(Button)findViewById(R.id.btnLike);
		// Disabled so repeated taps cannot send several like requests before the server answers.
		btnLike.setEnabled(false);
		
		String consultantID=WSCommunicator.getConsultantID();
    	String itemID=WSCommunicator.getItemsOnWallItem(ITEMONWALL).get("ItemID");
		WSCommunicator.ws_sendLike(consultantID, itemID, ITEMONWALL);
	}

	private void updateInfo()
	{
		Map<String, String> itemOnWall=WSCommunicator.getItemsOnWallItem(ITEMONWALL);
		if (itemOnWall!=null)
		{
			ImageView iconImage = (ImageView) findViewById(R.id.profileImage);
			String urlProfil=itemOnWall.get("Photo");
			// The download task receives only the view, so the URL and a size suffix travel in the
			// view's tag; comment photos use the same pattern with 100.
			iconImage.setTag(urlProfil+"#SIZE:120");
			
			DownloadImagesComment tskProfil = new DownloadImagesComment();
		    tskProfil.execute(iconImage);
		    		
			
		    TextViewLight txtMeno=(TextViewLight)findViewById(R.id.txtMeno);
		    txtMeno.setText(itemOnWall.get("ConsultantName"));

		    TextViewLight txtPriezvisko=(TextViewLight)findViewById(R.id.txtPriezvisko);
		    txtPriezvisko.setText(itemOnWall.get("ConsultantSurname"));
		    
		    ImageView obrazok=(ImageView)findViewById(R.id.obrazok);
		    
		    String url=itemOnWall.get("Image");
			obrazok.setTag(url);
			DownloadImagesOnWall tsk = new DownloadImagesOnWall();
		    tsk.execute(obrazok);
		    
		    
		    TextViewLight tmpObsah=(TextViewLight)findViewById(R.id.sprava);
			tmpObsah.setText(itemOnWall.get("Text"));

			TextViewLight tmpD=(TextViewLight)findViewById(R.id.datum);
			tmpD.setText(Config.formatDateTime(itemOnWall.get("Added")));
		    
			TextViewLight btnCommentCount=(TextViewLight)findViewById(R.id.btnCommentCount);
			btnCommentCount.setText(itemOnWall.get("Comments"));
			
			String commented=itemOnWall.get("Commented");
			// The cache holds flags as strings, and only the exact text "true" selects the active
			// icon and the white count.
			if (commented.equals("true"))
			{
				((ImageView)findViewById(R.id.btnCommentImage)).setImageDrawable(getResources().getDrawable(R.drawable.icon_comment_b_a));
				((TextViewLight)findViewById(R.id.btnCommentCount)).setTextColor(getResources().getColor(R.color.white));
			} else
			{
				((ImageView)findViewById(R.id.btnCommentImage)).setImageDrawable(getResources().getDrawable(R.drawable.icon_comment_b));
				((TextViewLight)findViewById(R.id.btnCommentCount)).setTextColor(getResources().getColor(R.color.textStandard));
			}

			TextViewLight btnLikeCount=(TextViewLight)findViewById(R.id.btnLikeCount);
			// Prefixes the count, so a cached value of "5" shows as "x 5".
			btnLikeCount.setText("x "+itemOnWall.get("Favourites"));
			
			String liked=itemOnWall.get("Favourite");
			if (liked.equals("true"))
			{
				((ImageView)findViewById(R.id.btnLikeImage)).setImageDrawable(getResources().getDrawable(R.drawable.icon_like_b_a));
				((TextViewLight)findViewById(R.id.btnLikeCount)).setTextColor(getResources().getColor(R.color.textStandard));
			} else
			{
				((ImageView)findViewById(R.id.btnLikeImage)).setImageDrawable(getResources().getDrawable(R.drawable.icon_like_b));
				((TextViewLight)findViewById(R.id.btnLikeCount)).setTextColor(getResources().getColor(R.color.textStandard));
			}
		    
		} else
		{
			// Leaves the screen when the index no longer points to a cached item.
			onBackPressed();
		}


	   	
	}
	
	private void updateComments()
	{
		String consultantID=WSCommunicator.getConsultantID();
    	String itemID=WSCommunicator.getItemsOnWallItem(ITEMONWALL).get("ItemID");
		// The result arrives in onWSResponse as WS_COMMENTS, and WSCommunicator.getComments then
		// returns the list.
		WSCommunicator.ws_getComments(consultantID, itemID,ITEMONWALL);
	}


	private void updateCommentsLayout()
	{
		// The spinner is hidden even when no list is cached; in that case the rows emptied by
		// GetDataTask stay empty.
		findViewById(R.id.progressBarComments).setVisibility(View.GONE);
		ArrayList<Map<String, String>> comments=WSCommunicator.getComments();
		if (comments!=null)
		{
			LinearLayout komentLayout=(LinearLayout)findViewById(R.id.komentLayout);
			// Rows are rebuilt from scratch, so a repeated load never duplicates comments.
			komentLayout.removeAllViewsInLayout();
			
			for (int i=0; i<comments.size(); i++)
			{
				View komentView = getLayoutInflater().inflate(R.layout.nastenka_koment_item, null);
				
				ImageView komentObrazok=(ImageView) komentView.findViewById(R.id.komentObrazok);
				String url=comments.get(i).get("Photo");
				

				komentObrazok.setTag(url+"#SIZE:100");
				DownloadImagesComment tsk = new DownloadImagesComment();
			    tsk.execute(komentObrazok);
				
				TextViewLight komentOdKoho=(TextViewLight)komentView.findViewById(R.id.komentOdKoho);
				komentOdKoho.setText(comments.get(i).get("ConsultantName")+" "+comments.get(i).get("ConsultantSurname"));

				TextViewLight komentDatum=(TextViewLight)komentView.findViewById(R.id.komentDatum);
				komentDatum.setText(Config.formatDateTime(comments.get(i).get("Added")));
				
				TextViewLight komentObsah=(TextViewLight)komentView.findViewById(R.id.komentObsah);
				komentObsah.setText(comments.get(i).get("Text"));

				Button komentButton=(Button)komentView.findViewById(R.id.komentButton);
				komentButton.setOnClickListener(new View.OnClickListener() {public void onClick(View v) { } });

				komentLayout.addView(komentView);
				
			}
			
			
		}
	}





    /***********************************************
     * WS RESPONSE
     ***********************************************/

    @SuppressLint("InlinedApi") public void onWSResponse(int ws, int state)
	{
    	if (state==Config.PARSE_ERROR)
	    {
	        // log out
			Intent intent = new Intent(this, Login.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("LogoutAlertExtra", "LogoutAlertExtra");
			startActivity(intent);
	    } else if (ws==Config.WS_ADD_COMMENT)
    	{
    		// The spinner closes whatever the outcome; success clears the field and reloads the
    		// comments, and failure shows the retry dialog.
    		barProgressDialog.dismiss();
    		if (state==Config.PARSE_TRUE)
    		{
    			EditText txtComment=(EditText)findViewById(R.id.txtComment);
    			txtComment.setText("");
	    		updateComments();
	    	}
	    	if (state==Config.PARSE_FALSE)
	    	{
	    		builder.show();
	    	}
    	} else if (ws==Config.WS_COMMENTS)
    	{

    		
    		if (state==Config.PARSE_TRUE)
	    	{
	    		// Redraws the rows and also re-reads the cached item, so its counts and markers
	    		// are refreshed.
	    		updateCommentsLayout();
	    		updateInfo();
	    	}
	    	if (state==Config.PARSE_FALSE)
	    	{
	    		findViewById(R.id.progressBarComments).setVisibility(View.GONE);
	    	}

    	} else if (ws==Config.WS_CHANGE_FAVOURITE)
    	{
    		Button btnLike=(Button)findViewById(R.id.btnLike);
    		// Re-enabled for every answer state, and the view is redrawn only on success.
    		btnLike.setEnabled(true);
	    	if (state==Config.PARSE_TRUE)
	    		updateInfo();
    	}

	}
    
   

    /**
     * Loads comments for both the first display and pull-to-refresh. onPreExecute empties the rows
     * and shows the comment spinner, and the worker waits 250 ms before issuing the request.
     * onPostExecute only stops the pull indicator; the rows are filled later, when the comments
     * answer reaches onWSResponse.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]>
    {
    	@Override protected void onPreExecute()
		{
			super.onPreExecute();

			LinearLayout komentLayout=(LinearLayout)findViewById(R.id.komentLayout);
			komentLayout.removeAllViewsInLayout();
			komentLayout.invalidate();

			findViewById(R.id.progressBarComments).setVisibility(View.VISIBLE);
		}
    	
    	    	

        @Override protected String[] doInBackground(Void... params)
        {
            try
            {
            	Thread.sleep(250);
            	updateComments();
            } catch (InterruptedException e)
            {
                    e.printStackTrace();
            }
            // The result is unused; onPostExecute runs as soon as the request has been issued.
            return null;

        }

        @Override protected void onPostExecute(String[] result)
        {
            // We need to stop the refreshing
       	 mPullRefreshScrollView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
    
    public void showAlert(String title,String message)
    {
    	AlertDialog ad=new AlertDialog.Builder(this).create();
    	// Only the OK button can close the dialog.
    	ad.setCancelable(false); // This blocks the 'BACK' button
    	ad.setTitle(title);
    	ad.setMessage(message);
    	ad.setButton("OK", new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	        dialog.dismiss();                      
    	    }
    	});
    	ad.show();
    }
    
}
