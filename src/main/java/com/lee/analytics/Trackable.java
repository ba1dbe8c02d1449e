package com.lee.analytics;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lee.news.NewsApplication;
import com.lee.news.R;
import com.lee.news.model.BaseContent;
import com.lee.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** Base class from which all content classes derive. A Trackable is 
 *  an object that can be tracked by either Google Analytics or Omniture,
 *  or indeed any other analytics system.
 *  
 *  This class contains nomenclature that can be mapped to Google
 *  Analytics or Omniture.
 */
public abstract class Trackable extends BaseContent{

	private static final String TAG = LogUtils.makeLogTag("Trackable");
	private boolean userSubscribed = false;
	private boolean userLoggedIn = false;
	private String canonical = "";
	private ArrayList<String> sections = new ArrayList<String>();
	private ArrayList<String> keywords = new ArrayList<String>();
	private ArrayList<String> taxonomy = null;

	public Trackable(){
	}

	public String getCanonical() {
		// The canonical URL is exposed only when syndicated() holds. Otherwise callers get "".
		return syndicated() ? canonical : "";
	}

	public ArrayList<String> getSections(){
		return sections;
	}

	public String getSection(int index){
		return getSections().get(index);
	}

	public ArrayList<String> getKeywords() {
		return keywords;
	}

	public String getKeyword(int index) {
		// An index past the end yields "" rather than throwing, so the fixed keyword slots in
		// getDimensionArray are safe for short lists. getSection does not guard its index.
		return index < getKeywords().size() ? getKeywords().get(index) : "";
	}

	public void setCanonical(String url){
		canonical = url;
	}

	public void setSections(String[] sections){
		setSections(new ArrayList<String>(Arrays.asList(sections)));
	}

	public void setSections(ArrayList<String> sections) {
		this.sections = sections;
		// Invalidates the cached taxonomy, because it is built from sections.
		taxonomy = null;
	}

	public void setKeywords(String[] keywords) {
		setKeywords(new ArrayList<String>(Arrays.asList(keywords)));
		// Resets the cached taxonomy so getTaxonomy rebuilds it on the next call.
		taxonomy = null;
	}

	public void setKeywords(ArrayList<String> keywords) {
		this.keywords = keywords;
	}

	public void addSection(String section){
		sections.add(section);
		// Invalidates the cached taxonomy, because it is built from sections.
		taxonomy = null;
	}

	public void addKeyword(String keyword){
		keywords.add(keyword);
	}

	public void setSections(String jsonSections) {
		// Strips "key": prefixes, braces, quotes, brackets and then backslashes, and splits what
		// is left on commas. For example [{"name":"news/local"},{"name":"sports"}] gives
		// news/local and sports.
		setSections(jsonSections.replaceAll("(\"[a-z_\\-]+\":|\\{|\\}|\\\"|\\[|\\])", "")
				.replaceAll("\\\\", "").split(","));
	}

	/**
	 * Brackets are removed from both lists before joining. For "[a,b]" and "[c]" the result is a,
	 * b, c. If the second list is empty, the trailing comma adds nothing, because split drops
	 * trailing empty strings.
	 */
	public void setKeywords(String internalTags, String externalTags) {
		setKeywords((
				internalTags.replaceAll("[\\[\\]]","")
				+ "," +
				externalTags.replaceAll("[\\[\\]]","")
				).split(","));
	}

	/** Provide a short description of the user. In formats used in analytics.
	 */
	public String getUserState(){
		// Reads the cached flags directly. It reflects preferences only after isUserLoggedIn or
		// isUserSubscribed has been called.
		return userLoggedIn ? (userSubscribed ? "subscriber" : "registered") : (userSubscribed ? "hacker" : "anonymous");
	}

	/** Standardized format for user type, in line
	 *  with Omniture's specification
	 * @return string "anonymous" or "logged in"
	 */
	public String getUserType(){
		return userLoggedIn ? "logged in" : "anonymous";
	}

	/**
	 * Builds one entry per path depth by merging all sections level by level, and caches the
	 * result. For example "news/local" and "sports/local/hs" give ["news, sports", "local, local",
	 * "hs"].
	 */
	public ArrayList<String> getTaxonomy(){
		if (taxonomy == null){
			taxonomy = new ArrayList<String>();

			for (String section : sections){
				int t = 0;
				for (String segment : section.split("/")){
					if (t >= taxonomy.size()){
						taxonomy.add(segment);
					} else {
						taxonomy.set(t, taxonomy.get(t) + ", " + segment);
					}
					t++;
				}
			}

		}
		return taxonomy;
	}

	/**
	 * Out-of-range depths return "", which fills dimensions 7 to 11 when the path is shallow.
	 */
	public String getTaxonomy(int index){
		return getTaxonomy().size() > index ? getTaxonomy().get(index) : "";
	}

	/** Return the domain of the canonical URL of the content piece.
	 * 
	 *@return Empty string when syndicated() is false, the canonical domain otherwise
	 */
	public String getSyndicationDomain() {
		// Get the source domain. If you need the whole link
		// then use getCanonical()
		String source = getCanonical().replace("http://", "").replaceAll("(\\/[a-z0-9\\-_\\.]+)", "");
		return syndicated() ? source : "";
	}

	/**
	 * Join all sections of the content piece with commas,
	 * for use in Blox and sections analytics
	 * 
	 * @return joined sections, or "" if none
	 */
	public String getBloxSections(){
		String bloxSections;
		// Returns the sections in list order, separated by ", ".
		if (getSections().size() > 0){
			bloxSections = getSection(0);
			for (int i = 1; i < getSections().size(); i++){
				bloxSections += ", " + getSection(i);
			}
		}
		else
			bloxSections = "";

		return bloxSections;
	}


	public String getPlatform(){
		return "native app";
	}

	public String getDomain(){
		// getIdentifier returns 0 when no string named "domain" exists, so auth_site is used
		// instead.
		int domainId = NewsApplication.getContext().getResources().getIdentifier("domain", "string", NewsApplication.getContext().getPackageName());
		return domainId == 0 ? NewsApplication.getContext().getString(R.string.auth_site) : NewsApplication.getContext().getString(domainId);
	}

	public String getEnterprise(){
		return NewsApplication.getContext().getString(R.string.enterprise);
	}

	public String getSBU(){
		return NewsApplication.getContext().getString(R.string.sbu);
	}

	public String getTier(){
		return NewsApplication.getContext().getString(R.string.tier);
	}

	/** Return the string array representing the dimensions
	 *  needed by Google Analytics. The position of the dimension
	 *  is THUS dependent on the dimension number used by Google
	 *  Analytics. This makes it fiddly when adding
	 *  or deleting dimensions in GA. Make sure you test thoroughly
	 *  after amending the dimensions in both GA and here.
	 * @return
	 */
	String[] getDimensionArray(){
		// Array index i holds GA dimension i+1. Never insert or remove an entry without shifting
		// the GA setup to match. Empty strings keep the unused slots in place.
		String[] dims = {getScreen(),		// 1
				getPlatform(),				// 2
				getDomain(),				// 3
				"madison-android-newsreader",// 4
				getPageType(),			// 5
				getAssetType(),			// 6
				getTaxonomy(0),			// 7
				getTaxonomy(1),			// 8
				getTaxonomy(2),			// 9
				getTaxonomy(3),			// 10
				getTaxonomy(4),			// 11
				getContentSection(),		// 12 'Contents"
				getContentID(),			// 13
				getHeadline(),			// 14
				getByline(),			// 15 'Author'
				getPublicationDate(),	// 16
				getPublicationTime(),	// 17
				getSyndicationDomain(),			// 18
				"",						// 19
				"",						// 20
				getUserState(),			// 21
				getEnterprise(),			// 22
				"",						// 23
				getBloxSections(),		// 24
				"",						// 25
				getCanonical(),			// 26
				getUserType(),			// 27
				"",						// 28
				"",						// 29
				"",						// 30
				"",						// 31
				"",						// 32
				"",						// 33
				"",						// 34
				"",						// 35
				"",						// 36
				"",						// 37
				"",						// 38
				"",						// 39
				"",						// 40
				"",						// 41
				"",						// 42
				"",						// 43
				"",						// 44
				"",						// 45
				"",						// 46
				"",						// 47
				"",						// 48
				"",						// 49
				"",						// 50
				"",						// 51
				"",						// 52
				"",						// 53
				"",						// 54
				"",						// 55
				"",						// 56
				"",						// 57
				"",						// 58
				"",						// 59
				"",						// 60
				getSBU(),				// 61
				getTier(),				// 62
				"",						// 63
				getKeyword(0),			// 64
				getKeyword(1),			// 65
				getKeyword(2),			// 66
				getKeyword(3),			// 67
				getKeyword(4),			// 68
				getKeyword(5),			// 69
				getKeyword(6),			// 70
				getKeyword(7),			// 71
				getKeyword(8),			// 72
				getKeyword(9)			// 73
		};
		return dims;
	}

	/** True when the domain of the canonical URL
	 *  matches our domain.
	 * @return
	 */
	private boolean syndicated() {
		// Uses the same stripping rule as getSyndicationDomain. The canonical host is compared to
		// getDomain() exactly.
		String source = canonical.replace("http://", "").replaceAll("(\\/[a-z0-9\\-_\\.]+)", "");
		return getDomain().equals(source);
	}

	public boolean isUserSubscribed(){
		if (!userSubscribed){
			// Once true, the flag is cached and preferences are never read again for this object.
			// A stored -1 means no subscription date was saved.
			int now = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			//if the user is authenticated
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(NewsApplication.getContext());
			int prefsDate = prefs.getInt("user_subscription", -1);

			if (prefsDate != -1 && (prefsDate - now) <= 30)
				userSubscribed = true;
		}

		return userSubscribed;
	}

	public boolean isUserLoggedIn(){
		if (!userLoggedIn){
			//if the user is authenticated
			String userLogin = PreferenceManager
					.getDefaultSharedPreferences(NewsApplication.getContext())
					.getString("user_email", "");
			// Any non-empty stored email counts as logged in. Like the subscription flag, it stays
			// true once set.
			if (userLogin.length() > 0)
				userLoggedIn = true;
		}

		return userLoggedIn;
	}



	/** Get a unique, persistent URL for tracking this article
	 * 
	 */
	public abstract String getUrl();

	public abstract String getScreen();

	public abstract String getPageType();

	public abstract String getAssetType();

	public abstract String getContentSection();

	public abstract String getContentID();

	public abstract String getHeadline();

	public abstract String getByline();

	public abstract String getPublicationDate();

	public abstract String getPublicationTime();
}
