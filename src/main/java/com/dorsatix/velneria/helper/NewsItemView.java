/*
 * Renders a news article as an HTML page inside a WebView and routes link taps from that page to
 * other screens. Setters fill in the title, texts, image data, related links and banner paths, and
 * generateLayout() then builds the page in two string builders and loads it. Small JavaScript
 * functions placed in the page head are later called through javascript: URLs, both to reveal the
 * article photo and to place a cropped banner image. MyWebClient intercepts custom schemes: it
 * starts article, gallery, browser or theme-list screens, and it keeps the list of article ids
 * passed to the pager.
 */
package com.dorsatix.velneria.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorsatix.velneria.ClientState;
import com.dorsatix.velneria.R;
import com.dorsatix.velneria.ThemesListViewActivity;
import com.dorsatix.velneria.adv.NSABannerView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class NewsItemView extends WebView {
    /**
     * Holds the page head plus the title, subtitle and description blocks; getText() joins it with
     * bodyString.
     */
    private StringBuilder headerString = new StringBuilder();
    /**
     * Stays empty until generateLayout() runs, so the banner methods use it to tell whether a page
     * exists yet.
     */
    private StringBuilder bodyString   = new StringBuilder();

    private int    icon;
    private String iconUrl;

    private String mTitle;
    private String mSubtitle;
    private String mDescription;
    private String mText;
	private String mStyle;
	private ArrayList<Integer>  articleList;
	private int     articleId;

    private int     mImageId      = 0;
    private String  mImageOwner;
    private String  mImageCount;
    private String  mImageGal;
    private String  mLandscape = "";
    private String  mPortrait = "";

    private StringBuilder mJavaScript = new StringBuilder();

    private List<ThemeLinks> themeLinks;

    private Context mContext;
    /**
     * Both constructors enable JavaScript because the page's onLoad/onError handlers and the
     * showAd()/hideAd() calls depend on it.
     */
    public NewsItemView(Context context){
        super(context);
        mContext = context;
        setWebViewClient(new MyWebClient());
        getSettings().setJavaScriptEnabled(true);
        init();
    }

    public NewsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new MyWebClient());
        init();
    }

    /**
     * The string is built left to right, so createNewBitmap() runs before widthX, heigthX, vspaceX
     * and hspaceX are read, and those four fields therefore hold the values for this banner.
     */
    public void setLandscape(){
        if(!bodyString.toString().equals("")) {
            loadUrl("javascript:showAd(\'file://" + createNewBitmap(mLandscape) + "\'," + widthX + "," + heigthX + "," + vspaceX + "," + hspaceX + ");");
        }
    }

    public void setPortrait(){
        if(!bodyString.toString().equals("")) {
            loadUrl("javascript:showAd(\'file://" + createNewBitmap(mPortrait) + "\'," + widthX + "," + heigthX + "," + vspaceX + "," + hspaceX + ");");
        }
    }

    /**
     * Only stores the two paths; setPortrait() and setLandscape() crop and show them later.
     */
    public void setResourceBanner(String urlPortrait, String urlLandscape){
    	mPortrait = urlPortrait;
    	mLandscape = urlLandscape;
    }

    public void hideAd(){
        loadUrl("javascript:hideAd();");
    }

    /**
     * Reports the page load to the banner view and maps custom link schemes to activities.
     */
    private class MyWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            NSABannerView.showBanner();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The method returns true, meaning the WebView does not load the URL itself, for every
            // branch except the last, which defers to the default handling.
            boolean result = true;
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            Log.d("url", uri.toString());
            // gal, pager and doc links open an activity chosen from the link URI alone, with
            // asArticle set to true.
            if (scheme.equals("gal") || scheme.equals("pager") || scheme.equals("doc")) {
            	Intent intent = new Intent().setData(uri);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	intent.putExtra("asArticle", true);
            	if (scheme.equals("pager") || scheme.equals("doc")){
            		// The host must be a numeric article id. With no list yet, the pager gets a
            		// list holding only the tapped id.
            		if (articleList == null){
            			articleList = new ArrayList<Integer>();
            			articleList.add(Integer.valueOf(uri.getHost()));
            		}else{
            			int index = articleList.indexOf(articleId);
            			if (index != -1){
            				articleList.remove(index);
            				articleList.add(index, Integer.valueOf(uri.getHost()));
            			}
            		}
            		intent.putIntegerArrayListExtra("listArticles", articleList);
                }
                getContext().startActivity(intent);
            } else if(uri.getPath()!=null && uri.getPath().equals("/banner")){
                final Intent intent = NSABannerView.getIntent();
                final String actionUrl = intent.getStringExtra("actionUrl");
                // An actionUrl extra is opened in a browser view; without one, the banner's own
                // intent is started.
                if(actionUrl != null){
                    final Intent webIntent = new Intent(Intent.ACTION_VIEW);
                    webIntent.setData(Uri.parse(actionUrl));
                    getContext().startActivity(webIntent);
                }else{
                    getContext().startActivity(intent);
                }
            } else if (scheme.equals("http") || scheme.equals("https")){
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                getContext().startActivity(intent);
            } else if (scheme.equals("themes")) {
                String encodedPath = uri.getEncodedPath();
                runThemeListById(uri.getHost(), URLDecoder.decode(encodedPath.substring(encodedPath.lastIndexOf('/') + 1)));
            } else {
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }
    }

    public void setArticleList(ArrayList<Integer> list){
    	articleList = list;
    }

    public void setArticleId(int id){
    	articleId = id;
    }

    public void setThemeLinks(List<ThemeLinks> links) {
        themeLinks = links;
    }

    private void init() {
    }


    /**
     * Gives the full scrollable content height in pixels, not the visible height.
     */
    public int getComputeScroll() {
    	return computeVerticalScrollRange();
    }

    /**
     * Returns the script block that generateLayout() inserts into the page head. onLoaded/onFailed
     * swap the progress indicator for the photo link or a retry link. reloadImg() sets the photo's
     * src again so the image is requested anew, and it always uses the real mImageId, even when
     * the page was built with -1.
     */
    public StringBuilder getJavaScript(){

        mJavaScript.append("<script language=\"javascript\">")

                   .append("function onLoaded()")
                   .append("{")
                   .append("document.getElementById('progressImg').setAttribute('style', 'display:none');")
                   .append("document.getElementById('mainLink').setAttribute('style', 'display:inline');")
                   .append("}")

                   .append("function onFailed()")
                   .append("{")
                   .append("document.getElementById('progressImg').setAttribute('style', 'display:none');")
                   .append("document.getElementById('errorLink').setAttribute('style', 'display:inline');")
                   .append("}")

                   .append("function reloadImg()")
                   .append("{")
                   .append("document.getElementById('progressImg').setAttribute('style', 'display:inline');")
                   .append("document.getElementById('errorLink').setAttribute('style', 'display:none');")
                   .append("document.getElementById('mainImg').src = 'content://com.dorsatix.velneria.gal/")
                   .append(String.valueOf(mImageId))
                   .append("';")
                   .append("}")

                    .append("function hideAd()")
                    .append("{")
                    .append("document.getElementById('adImg').setAttribute('style', 'display:none');")
                    .append("}")
                    
                    .append("function showAd(url,width,height,v,h)")
                    .append("{ ")
                    .append("document.getElementById('adImg').src = url;")
                    .append("document.getElementById('adImg').style.display = 'inline';")
                    .append("document.getElementById('adImg').style.paddingLeft = h;")
                    .append("document.getElementById('adImg').style.paddingTop = v;")
                    .append("document.getElementById('adImg').style.width = width;")
                    .append("document.getElementById('adImg').style.height = height;")
                    .append("}")

                   .append("</script>");

        return mJavaScript;
    }
    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
    public void setSubtitle(String mSubtitle) {
        this.mSubtitle = mSubtitle;
    }
   
    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }
    public void setText(String text) {
        this.mText = text;
    }

    @Override
    public String getTitle(){
        return mTitle;
    }
    public String getSubtitle(){
        return mSubtitle;
    }
    public String getDescription(){
        return mDescription;
    }
    public String getFulText(){
        return mText;
    }

    public void setPicture(int pId) {
        icon = pId;
    }

    public int getPictureId() {
        return icon;
    }
    public void setPictureUrl(String pUrl){
        iconUrl = pUrl;
    }

    public String getPictureUrl() {
        return iconUrl;
    }

    public void setImage(int id, String owner, String count, String gal) {
        mImageId = id;
        mImageOwner = owner;
        mImageCount = count;
        mImageGal = gal;
    }

    /**
     * Same content URI that the page uses for the photo and for reloadImg().
     */
    public Uri getImageBigUri(){
        return Uri.parse("content://com.dorsatix.velneria.gal/" + mImageId);
    }

    public int getImageId(){
        return mImageId;
    }
    
    /**
     * Set by createNewBitmap() and passed to showAd() as width, height, top and left padding in
     * density-independent units.
     */
    int widthX;
    int heigthX;     
	int vspaceX;
	int hspaceX;
	
    // Crops the banner image to the screen width, saves it as "<path>_new" and returns the new path
    private String createNewBitmap(String path){
    	
    	// The crop width is the display width in physical pixels. The height is never cropped,
    	// because newHeigth is set to the bitmap's own height.
    	Display display = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	
		final float density  = mContext.getResources().getDisplayMetrics().density;
		int width   = display.getWidth();
		display.getHeight();
    	// If decoding fails, no file is written and the original path is returned unchanged.
    	Bitmap bmp = BitmapFactory.decodeFile(path);
    	Bitmap newBitmap;
    	if(bmp != null){
    		int newX = 0;
    		int newY = 0;
    		int newWidth = width;
    		int newHeigth = bmp.getHeight();
    		if(bmp.getHeight() > newHeigth){
    			newY = (bmp.getHeight() - newHeigth)/2;
    		}
    		// A bitmap wider than the screen is centre-cropped. For example, 1080x200 on a 720 px
    		// screen gives newX = 180 and a 720x200 slice.
    		if(bmp.getWidth() >  newWidth){
    			newX =  (bmp.getWidth() - newWidth) /2;
    		}
    		newBitmap = Bitmap.createBitmap(bmp, newX, newY, Math.min(bmp.getWidth(), newWidth), Math.min(bmp.getHeight(),newHeigth));
    		
    		widthX = newBitmap.getWidth();
    		heigthX = newBitmap.getHeight();
    		
    		// vspaceX is always 0 here, since newHeigth equals the cropped height. hspaceX centres
    		// a narrower image: 600 px wide on 720 gives (720-600)/2 = 60 px, or 30 at density 2.
    		vspaceX = (newHeigth - heigthX)/2;
    		hspaceX = (newWidth - widthX)/2;
    		hspaceX = (int) (hspaceX/density);
    		Log.i("vspaceX", vspaceX+"");
    		Log.i("hspaceX", hspaceX+"");
    		// Converts pixels to CSS units. At density 2 the 720x200 crop is sent as 360x100. At
    		// density exactly 1 the values are left as they are.
    		if(density > 1 | density < 1){
    			widthX =  (int)(widthX/density);
        		heigthX = (int)(heigthX/density);
    		}
    		BufferedOutputStream bos = null;
			try {
				// The suffix is added before the file is opened, so even when opening fails the
				// returned path ends in "_new".
				path += "_new";
				File file = new File(path);
				FileOutputStream fos = new FileOutputStream(file);
				 bos = new BufferedOutputStream(fos);
				// PNG is lossless, so the quality argument of 75 has no effect.
				newBitmap.compress(Bitmap.CompressFormat.PNG, 75, bos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}finally{
				if (bos!=null){
					try {
						bos.flush();
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
    	}
    	
		return path;
    }
    
    /**
     * Moves the first opening DIV tag to the front and wraps the text up to the first closing div
     * in <h11>, so the H11 font-size rule applies. For example, <DIV CLASS="title">Hi</DIV>
     * becomes <DIV CLASS="title"><h11>Hi</h11></DIV>.
     */
    private String prepareStr(String str){
    	StringBuilder sb = new StringBuilder();
    	String ret = str;
    try {     
    	if (str != null){
        	int startImgTag = str.indexOf("<DIV");
        	if (startImgTag == -1){
        		startImgTag = str.indexOf("<div");
        	}
        	// When no DIV is found, startImgTag is -1 and the search starts at 0, but the check on
        	// the next line still rejects the case.
        	int endImgTag = str.indexOf(">",startImgTag);
        	if(startImgTag !=-1  & endImgTag !=-1){
	        	String tag = str.substring(startImgTag, endImgTag+">".length());
	        	sb.append(tag);
	        	sb.append("<h11>");
	        	// replace() removes every copy of the opening tag, not only the first one.
	        	str = str.replace(tag, "");
	        	int end = str.indexOf("</DIV>");
	        	if (end == -1){
	        		end = str.indexOf("</div>");
	        	}
	        	if (end!=-1){
		        	String div = str.substring(0, end);
		        	sb.append(div).append("</h11>").append("</DIV>");
		        	}
        	}
        	}
    }catch (Exception e) {
		
	}	
    	 // When no tag was matched or an exception was swallowed, sb is empty and the input is
    	 // returned as it was.
    	 if (sb.length() == 0){
    	    	sb.append(ret);    
    	    }
    	return 	sb.toString();
    }
    
    public void addFontTag(String str){
    	headerString.append(prepareStr(str));    	
    }
    
    /**
     * Drops the photo owner, count and gallery, so the next generateLayout() omits the photo block
     * unless setImage() is called again. Title and texts are kept.
     */
    public void clear(){
    	mImageOwner = null;
    	mImageCount = null;
    	mImageGal = null; 
    	this.loadDataWithBaseURL("x-data://base", "", "text/html", "utf-8", null);
    }

    /**
     * Rebuilds both builders from scratch on each call, so repeated calls do not stack content.
     */
    public void generateLayout(){

		headerString = new StringBuilder();
	    bodyString   = new StringBuilder();

    	// The style is read only once, the first time a layout is built, and is then reused.
    	if( mStyle == null ) { // if need
    		Style style = new Style(mContext);
    		if( style.checkFile() ) {
    			mStyle = style.getStyle();
    		}
    	}
    	
        headerString.append("<html><head>")
        				.append(mStyle);
        headerString.append("<style type=\"text/css\">");
        // Defines the H11, normal_text and header_text rules with the user's font-size percentage,
        // which is read from ClientState each time.
        headerString.append("H11 {");
        headerString.append("font-size: ");
        headerString.append(ClientState.getFontSize(mContext));
        headerString.append("%;");
        headerString.append(" } ");
        headerString.append("normal_text {");
        headerString.append("font-size: ");
        headerString.append(ClientState.getFontSize(mContext));
        headerString.append("%;");
        headerString.append("color:#00ff00;");
        headerString.append(" } ");
        headerString.append("header_text {");
        headerString.append("font-size: ");
        headerString.append(ClientState.getFontSize(mContext));
        headerString.append("%;");
        headerString.append("color:#000000;");
        headerString.append("padding-left:5px;");
        headerString.append(" } ");
        headerString.append("</style>");
               headerString.append(getJavaScript())
                           .append("</head><body onLoad=\"download()\"><DIV style=\"margin:10px;\">");


        // These blocks go into headerString through prepareStr(), so they appear right after the
        // opening body DIV.
        if( !TextUtils.isEmpty(mTitle) ) {
            addFontTag("<DIV CLASS=\"title\">" + mTitle + "</DIV>");
        }
        if( !TextUtils.isEmpty(mSubtitle) ) {
            addFontTag("<DIV CLASS=\"subtitle\">//" + mSubtitle + "</DIV>");
        }
        if( !TextUtils.isEmpty(mDescription) ) {
            addFontTag("<DIV CLASS=\"vvodka\">" + mDescription + "</DIV>");
        }
        

            bodyString.append("<SPAN class=\"paragraph\"></SPAN><BR>");

            int imageId = mImageId;
            String vis = "inline";

            // With photos switched off, the image source points at id -1 and the progress
            // indicator is hidden. The photo link stays hidden because onLoaded() does not run for
            // it.
            if (!ClientState.isPhotoIn()){
                imageId = -1;
                vis = "none";
            }

            // The whole photo block, with its indicator, link, retry link and caption table, is
            // drawn only when an owner or a count was supplied.
            if(mImageOwner != null || mImageCount != null) {
                bodyString.append("<CENTER><DIV><img src=\"file:///android_asset/hud_indicator.gif\" id=\"progressImg\" style=\"display:")
                    .append(vis)
                    .append("\"><A HREF=gal://")
                    .append(mImageGal)
                    .append(" id=\"mainLink\" style=\"display:none\"><IMG NAME=icon SRC=content://com.dorsatix.velneria.gal/")
                    .append(String.valueOf(imageId))
                    .append(" onLoad=\"onLoaded();\" onAbort=\"onFailed();\" onError=\"onFailed();\" id='mainImg'></A><a href=\"javascript:reloadImg();\" id=\"errorLink\" ")
                    .append("style=\"display:none\"><img src=\"file:///android_asset/image_indicator.gif\"></a></DIV>")
                    .append("<BR/><TABLE CELLPADDING = \"0\" CELLSPACING = \"0\" WIDTH = \"80%\"><TBODY><TR><TD STYLE=\"height:28px;\">");

                    if (mImageOwner != null && !mImageOwner.equals("")){
                        bodyString.append(mContext.getResources().getString(R.string.photos_owner_prefix))
                            .append(" ").append(mImageOwner);
                    } else {
                        bodyString.append("&nbsp;");
                    }

                    bodyString.append("</TD><TD STYLE = \"padding: 0px; width: 28px;\">");
                    // A count badge appears only for values other than empty, "0" or "1". For
                    // example, "3" shows a badge, while "1" shows none.
                    if (mImageCount != null && !mImageCount.equals("") && !mImageCount.equals("0")
						 && !mImageCount.equals("1")){
                        bodyString.append("<DIV CLASS=\"mark\">").append(mImageCount).append("</DIV>");
                    }
                    bodyString.append("</TD></TR></TBODY></TABLE></CENTER>");
                }
            if( mText != null ) {
                bodyString.append("<DIV CLASS=\"fulltext\">" + "<h11>" + mText + "</h11></DIV>");
            }
        addThemeLinks(bodyString);
        // adImg starts hidden; showAd() later sets its source, padding and size and shows it.
        bodyString.append("<a href=\"banner\"><img style='display:none;'  id='adImg'></a>")
                  .append("</body></html>");
        

        // The fixed base URL is what resolves the relative "banner" href to the /banner path
        // handled in MyWebClient.
        this.loadDataWithBaseURL("x-data://base", headerString.toString() + bodyString.toString(), "text/html", "utf-8", null);
        getZoomControls().setVisibility(View.GONE);
        
    }

    /**
     * Appends a rule, a heading and one list item per related link, or nothing when the list is
     * null or empty.
     */
    private void addThemeLinks(StringBuilder builder) {
        if (themeLinks == null || themeLinks.isEmpty()) {
            return;
        }
        builder.append("<div style='padding-left: 5px;'><hr></div>");
        builder.append("<div style='padding-left: 5px; font-size: " + ClientState.getFontSize(mContext) + "%;'  class=\"header_text\">" + "<b>Ссылки по теме:</b></div>" + "<BR>");
        builder.append("<ul>");

        for (ThemeLinks l : themeLinks) {
            builder.append("<li>");
            builder.append("<a style='color: blue;'  onClick=\"javascript: window.location='themes://" + URLEncoder.encode(String.valueOf(l.id)) + "/" +
                    URLEncoder.encode(l.name) + "'\"><span style='font-size: " +
                    ClientState.getFontSize(mContext)
                    + "%;' class=\"normal_text\"><ins>" + TextUtils.htmlEncode(l.name) +
                    "</ins></span></a>");
            builder.append("</li>");
        }

        builder.append("</ul>");
    }

    /**
     * Returns the HTML of the last generateLayout(), or an empty string before the first one.
     */
    public String getText(){
    	return headerString.toString() + bodyString.toString();
    }

    public static class ThemeLinks {
        public String id;
        public String name;
    }

    /**
     * Integer.valueOf() requires a numeric id; a link with any other id throws
     * NumberFormatException.
     */
    private void runThemeListById(String id, String name) {
        final Bundle bundle = new Bundle();
        bundle.putInt("themeId", Integer.valueOf(id));
        bundle.putString("name", name);
        final Intent it = new Intent(mContext, ThemesListViewActivity.class);

        it.putExtras(bundle);

        mContext.startActivity(it);
    }
}
