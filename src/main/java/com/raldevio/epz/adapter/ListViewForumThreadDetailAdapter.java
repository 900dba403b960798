/*
 * Turns each ForumThread post into a list row: nickname, avatar, floor label, date and HTML body,
 * plus delete and reply buttons. getView renders the body with Html.fromHtml and a URLImageGetter,
 * and keeps the result in spannedCache. It then makes every embedded image tappable to open a zoom
 * dialog. Avatars come from a background thread that posts a Message to a Handler made in
 * LoadAuthorImage, so the ImageView is touched from the thread that called getView. The shared
 * delete and reply listeners, and the row and avatar listeners, get the post from view tags or
 * captured finals and start other screens through the activity.
 */
package com.raldevio.epz.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.ForumThread;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.common.BitmapManager;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.common.URLImageGetter;
import com.raldevio.epz.ui.ForumPubComment;
import com.raldevio.epz.ui.ImageShower;
import com.raldevio.epz.ui.TaUserInfo;
import com.raldevio.epz.widget.PatchedTextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.XMLReader;

public class ListViewForumThreadDetailAdapter extends BaseAdapter {
	
	/**
	 * Rendered post bodies, keyed by "pzebbs" + pid + "position" + list position, so a body is
	 * parsed only once per key. For example, pid 42 at position 3 becomes "pzebbs42position3".
	 */
	public  Map<String,Spanned> spannedCache = new HashMap<String, Spanned>();

	
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource; // 自定义项视图源
	private List<ForumThread> listItems;
	private String author;
	private Context context;
	private BitmapManager bmpManager;
	private Activity activity;
	private Handler mHandler;
	
    public  Map<String,String> huifuCache = new HashMap<String, String>();

	public ListViewForumThreadDetailAdapter(Context context,
			List<ForumThread> data, int resource, Activity activity) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
		this.activity = activity;
		// getView calls equalsIgnoreCase on this login account to decide whether the delete button
		// shows, so it must not be null.
		this.author = ((AppContext)activity.getApplication()).getLoginAccount();
		// The BitmapManager is built with the decoded default avatar bitmap.
		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.forum_thread_detail_user_img));
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Builds the view holder only when a new row is inflated and reuses it from the tag on
	 * recycled rows. Every widget state is then rebound, because a recycled row still carries the
	 * previous post's text, spans, tags and visibility.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		// 自定义视图
		ListItemView listItemView = null;

		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.authorImage = (ImageView) convertView.findViewById(R.id.forum_thread_detail_listitem_authorimage);
			listItemView.author = (TextView) convertView.findViewById(R.id.forum_thread_detail_listitem_author);
			listItemView.position = (TextView) convertView.findViewById(R.id.forum_thread_detail_listitem_position);
			listItemView.dateline = (TextView) convertView.findViewById(R.id.forum_thread_detail_listitem_dateline);
			listItemView.content = (PatchedTextView  ) convertView.findViewById(R.id.forum_thread_detail_listitem_content);
			listItemView.btnDelete = (ImageButton) convertView.findViewById(R.id.forum_thread_detail_listitem_delete);
			listItemView.btnReply = (ImageButton) convertView.findViewById(R.id.forum_thread_detail_listitem_reply);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Final so the anonymous click listeners below can capture this row's post.
		final ForumThread forumThread = listItems.get(position);

		// 设置文字和图片
		listItemView.author.setText(forumThread.getNickname());
		listItemView.author.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getTaUserInfo(forumThread.getAuthor(), forumThread.getNickname(), null);
			}
		});
		listItemView.position.setText(getPosition(forumThread.getPosition()));
		listItemView.dateline.setText(forumThread.getDateline());
		
        String contentStr = forumThread.getContent();		
		// Only this rewritten string is parsed into the displayed body. The unmodified content
		// still goes to the URLImageGetter and to the content view's tag.
		contentStr = StringUtils.parseImageSrc(StringUtils.getImageUrl(contentStr), contentStr);		        

		
		
		Spanned  spanned;
		// A cache hit skips both Html.fromHtml and the creation of a new URLImageGetter for this
		// row.
		if(spannedCache.containsKey("pzebbs" + forumThread.getPid()+"position" + position)){
			spanned=spannedCache.get("pzebbs" + forumThread.getPid()+"position" + position);
		}else{
			// The getter is bound to this row's TextView and receives the trimmed raw content of
			// the post.
			URLImageGetter imgGetter = new URLImageGetter(listItemView.content, context,forumThread.getContent().trim()); 
			spanned = Html.fromHtml(contentStr, imgGetter, null);	
			spannedCache.put("pzebbs" + forumThread.getPid()+"position" + position, spanned);
		}
		
		
		listItemView.content.setText(spanned);
		listItemView.content.setTag(forumThread.getContent());
		// The movement method is set before the cast below. A TextView with a movement method
		// keeps its text as a Spannable, which lets links and the image click spans react to taps.
		listItemView.content.setMovementMethod(LinkMovementMethod.getInstance());

		Spannable s = (Spannable) listItemView.content.getText();
		// Every ImageSpan in the rendered body is given a ClickableSpan over the same character
		// range.
		ImageSpan[] image_spans = s.getSpans(0, s.length(), ImageSpan.class);
		for (ImageSpan span : image_spans) {
			final String image_src = span.getSource();
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			// Each span captures its own image source, so tapping an image opens the zoom dialog
			// for that image.
			ClickableSpan click_span = new ClickableSpan() {
				public void onClick(View widget) {
					UIHelper.showImageZoomDialog(context, image_src);
				}
			};

			// Any ClickableSpan already covering the image range, such as a link around the image,
			// is removed. Only the zoom span is left to handle the tap.
			ClickableSpan[] click_spans = s.getSpans(start, end, ClickableSpan.class); 
		 if(click_spans.length != 0) { 
		 // Remove the default link click behavior 
		 for(ClickableSpan c_span : click_spans) { 
		 s.removeSpan(c_span); 
		 } 
		 } 
		 s.setSpan(click_span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
					
		// 设置删除、回复按钮
		if(author.equalsIgnoreCase(forumThread.getAuthor())){
			listItemView.btnDelete.setVisibility(View.VISIBLE);
			listItemView.btnDelete.setOnClickListener(deleteClickListener);
			// The shared deleteClickListener reads the post from this tag.
			listItemView.btnDelete.setTag(forumThread);			
		}else{
			listItemView.btnDelete.setVisibility(View.INVISIBLE);	
		}

		// Every row gets the reply button. The post travels in the tag because one listener serves
		// all rows.
		listItemView.btnReply.setOnClickListener(replyClickListener);
		listItemView.btnReply.setTag(forumThread);

		// The avatar is loaded asynchronously. Tapping it, like tapping the nickname, opens the
		// author's profile.
		LoadAuthorImage(listItemView.authorImage, forumThread.getAuthor()); 
		listItemView.authorImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getTaUserInfo(forumThread.getAuthor(), forumThread.getNickname(), null);
			}
		});
		
		return convertView;
	}

	/**
	 * Maps a numeric floor string to a label: 1 through 4 each get a fixed word, and any other
	 * number gets a suffix, so "12" becomes "12楼". A string that isn't numeric makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public String getPosition(String str) {
		String temp = "";
		switch (Integer.parseInt(str)) {
		case 1:
			temp = "楼主";
			break;
		case 2:
			temp = "沙发";
			break;
		case 3:
			temp = "板凳";
			break;
		case 4:
			temp = "地板";
			break;
		default:
			temp = str + "楼";
			break;
		}
		return temp;
	}

	/**
	 * Caches the findViewById results on the row view's tag, so recycled rows skip the lookups.
	 */
	static class ListItemView { // 自定义控件集合
		public ImageView authorImage;
		public TextView author;
		public TextView position;
		public TextView dateline;
		public PatchedTextView content;
		public ImageButton btnDelete;
		public ImageButton btnReply;
	}
	
	  /**
	   * Tags the ImageView with this author under the avatar view id, then fetches the author
	   * image Result with getAuthorImage(author, false) on a new thread. The thread sends what=1
	   * with the Result, or what=-1 with the exception, to a Handler created here. handleMessage
	   * therefore runs on the thread that called getView.
	   */
	  private void LoadAuthorImage(final ImageView authorImage,final String author) 
	  {
		    authorImage.setTag(R.id.forum_thread_detail_listitem_authorimage, author);
		    final Handler handler = new Handler() 
		    {
		        public void handleMessage(Message msg) {
		        	// If the row was recycled for another author while the fetch ran, the tag no
		        	// longer holds this author string and the reply is dropped. This keeps a late
		        	// result from overwriting another post's avatar.
		        	if(authorImage.getTag(R.id.forum_thread_detail_listitem_authorimage) != author)
		        		return;
		        	if(msg.what == 1 && msg.obj != null) 
		    		{		    	
		    			Result res = (Result)msg.obj;
		    			// The avatar URL is carried in the Result's error message. An empty URL,
		    			// or one ending in portrait.gif, gets the bundled default avatar instead
		    			// of a download.
		    			String faceURL = res.getErrorMessage();
		    			if(faceURL.endsWith("portrait.gif") || StringUtils.isEmpty(faceURL))
		    				authorImage.setImageResource(R.drawable.forum_thread_detail_user_img);
		    			else
		    				bmpManager.loadBitmap(faceURL, authorImage);       				
		    			
		    		} 
		    		else if(msg.what == -1) 
		    		{
		    			((Exception)msg.obj).getMessage();
		    			// A failed fetch falls back to the default avatar.
		    			authorImage.setImageResource(R.drawable.forum_thread_detail_user_img);
		    		}		    	
		        }
		    };
		    new Thread(){
		    	public void run() {
		    		Message msg = new Message();		    		
		    		try{			    			
		    			Result res  = ((AppContext)activity.getApplication()).getAuthorImage(author,false);	    			
		    			msg.what = 1;
		    			msg.obj = res;		    			
		    		}catch(Exception e){
		    			e.printStackTrace();
		    			msg.what = -1;
		    			msg.obj = e;
		    		}
		    		handler.sendMessage(msg);
					}
		    	
		    }.start();
	  }
	  
	  private Drawable LoadImageFromWebOperations(String image) 
		{
			try 
			{
				InputStream is = (InputStream) new URL(image).getContent();
				Drawable d_dog2 = Drawable.createFromStream(is, "src name");
				return d_dog2;
			}catch (Exception e) {
				System.out.println("Exc=" + e);
				return null;
			}

		}

		private static class MTagHandler implements Html.TagHandler {

			private final Context mContext;
			private int sIndex = 0;
			private int eIndex = 0;

			public MTagHandler(Context context) {
				this.mContext = context;
			}

			public void handleTag(boolean opening, String tag, Editable output,
					XMLReader xmlReader) {			
				if (tag.toLowerCase().equals("img")) {
					if (opening) {
						sIndex = output.length();
					} else {
						eIndex = output.length();
						output.setSpan(new MSpan(), sIndex, eIndex,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					}
				}
			}

			private class MSpan extends ClickableSpan implements
					View.OnClickListener {
				public void onClick(View widget) {
					Context context = widget.getContext();
					String urlstr = context.getPackageName();
					Intent intent = new Intent();
					intent.putExtra("certificateUrl", urlstr);
					intent.setClass(context, ImageShower.class);
					context.startActivity(intent);
					Toast.makeText(mContext, " hello! ", Toast.LENGTH_LONG)
							.show();
				}

			}
		}
		
	    /**
	     * Shows its URL in a toast when tapped, using the context of the tapped view.
	     */
	    private static class MyURLSpan extends ClickableSpan {      
	        private String mUrl;          
	        MyURLSpan(String url) {  
	            mUrl = url;  
	        }      
	        @Override  
	        public void onClick(View widget) {  
	        	Toast.makeText(widget.getContext(), mUrl, Toast.LENGTH_LONG).show();	
	        	
	        }  
	    }
	    /**
	     * Asks UIHelper to delete the post, using the author, pid and tid of the post stored in
	     * the button's tag.
	     */
	    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				ForumThread forumThread = (ForumThread)v.getTag(); 
				UIHelper.forumThreadDelete(activity, context, forumThread.getAuthor(),
						forumThread.getPid(), forumThread.getTid());		
			}
		};
		/**
		 * Opens ForumPubComment as a reply (commenttype "2") and passes the original post's ids,
		 * author, date and floor as given. The content, subject, forum name and nickname are
		 * passed through decodeText first.
		 */
		private View.OnClickListener replyClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				
				ForumThread forumThread = (ForumThread)v.getTag(); 
				Intent intent = new Intent(activity, ForumPubComment.class);
				intent.putExtra("oripid", forumThread.getPid());
				intent.putExtra("orifid", forumThread.getFid());
				intent.putExtra("oritid", forumThread.getTid());
				intent.putExtra("oriauthor", forumThread.getAuthor());
				intent.putExtra("oridateline", forumThread.getDateline());				
				intent.putExtra("commenttype", "2");
				intent.putExtra("oricontent", decodeText(forumThread.getContent()));
				intent.putExtra("orisubject", decodeText(forumThread.getSubject()));
				intent.putExtra("orifidname", decodeText(forumThread.getFidname()));
				intent.putExtra("orinickname", decodeText(forumThread.getNickname()));
				intent.putExtra("oriposition", forumThread.getPosition());
				activity.startActivity(intent);
				
			}
		};
		
		/**
		 * URL-decodes a field after turning each literal "+" into "%2B", so a plus sign survives
		 * instead of becoming a space: "a+b%20c" decodes to "a+b c". A malformed escape makes the
		 * decoder throw IllegalArgumentException, and the input is then returned unchanged.
		 */
		private static String decodeText(String s) {
			try {
				return URLDecoder.decode(s.replace("+", "%2B"));
			} catch (IllegalArgumentException e) {
				return s;
			}
		}

		/**
		 * Opens the TaUserInfo profile screen for the given author. Both callers in getView pass
		 * null for authorImage.
		 */
		public void getTaUserInfo(String author, String nickName, String authorImage) {
			Intent intent = new Intent(activity, TaUserInfo.class);			
			intent.putExtra("oriauthor", author);
			intent.putExtra("nickName", nickName);
			intent.putExtra("authorImage", authorImage);
			activity.startActivity(intent);
		}
	  
	  Html.ImageGetter  imgGetter = new  Html.ImageGetter() {  
          public Drawable getDrawable(String source) {  
             Drawable drawable = null;  
             try  
                {  
                  URL url = new URL(source);  
                  drawable = Drawable.createFromStream(url.openStream(), "");  
                  // smileys are shown at double size
                  if(source.contains("http://bbs.forum.example/static/image/smiley/"))
              		drawable.setBounds(0, 0, drawable.getIntrinsicWidth()*2, drawable.getIntrinsicHeight()*2); 
                  else                	  
                	   drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
                  
                } catch (Exception e)  
                 {  
                        return null;  
                 }  
                return  drawable;                 
             }           
        };

}
