/*
 * Opens an SQLite database that ships as an app asset, copying it into the app's database
 * directory when no file is there yet. Each query method calls openDataBase, works through
 * myDataBase and calls close before returning, so that field is only meant to be used within a
 * single call. Video rows are matched by english_name: inserts replace, while deletes and
 * favourite updates use name lists built by converArrayToString. Reads filter by favourite flag,
 * download state or category. A CONFIG key/value table, created in onUpgrade, holds the SHOW_ADS
 * flag that getShowAds reads and enableShowAds sets.
 */
package com.solrivo.videodownloaderforfacebook.dbconnection;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solrivo.videodownloaderforfacebook.model.Categroy;
import com.solrivo.videodownloaderforfacebook.model.VedioItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DatabaseAdapter extends SQLiteOpenHelper
{
	@SuppressLint("SdCardPath")
	private static String DB_PATH = "/data/data/com.solrivo.videodownloaderforfacebook/databases/";
	public static String DB_NAME = "fbvideos.sqlite";
	private SQLiteDatabase myDataBase;
	private final Context myContext;
	/**
	 * Handed to SQLiteOpenHelper, so opening a file with a lower stored version runs onUpgrade.
	 */
	private static final int DATABASE_VERSION = 5;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	
	public DatabaseAdapter(Context context) 
	{
		super(context, DB_NAME, null, DATABASE_VERSION);
		this.myContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
		Log.i("M_LOG","DatabaseAdapter()");
	}

	public DatabaseAdapter(Context context,boolean fromBackGround) 
	{
		// Unlike the first constructor, this one also copies the asset database when the file is
		// missing.
		super(context, DB_NAME, null, DATABASE_VERSION);
		this.myContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
		createDataBase();
		Log.i("M_LOG","DatabaseAdapter()");
	}
	
	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	
	private boolean checkDataBase() 
	{
		// The anonymous class's enclosing method gives the current method name for the log.
		Log.i("M_LOG",new Object(){}.getClass().getEnclosingMethod().getName());
		// Only existence is checked, not the file's contents or version.
		String myPath = DB_PATH + DB_NAME;
		File dbFile = new File(myPath);
		return dbFile.exists();
	}
	
	/**
	 * Builds the body of an IN list from SQL-escaped English names; the names Cat and Dog give
	 * 'Cat','Dog'. A null or empty list gives "".
	 */
	private String converArrayToString(ArrayList<VedioItem> videos)
	{
		Log.i("M_LOG",new Object(){}.getClass().getEnclosingMethod().getName());
		String commaSeperatedEventNames = "";
		if(videos!=null && videos.size() > 0) 
		{
			for(int index = 0; index < videos.size(); index++) 
			{
				commaSeperatedEventNames = (videos.get(index).getNameEnglish()==null || videos.get(index).getNameEnglish().equals(""))?commaSeperatedEventNames:commaSeperatedEventNames + DatabaseUtils.sqlEscapeString(videos.get(index).getNameEnglish());
				if(index != videos.size() - 1) 
				{
					commaSeperatedEventNames = commaSeperatedEventNames + ",";
				}
			}
		}
		
		return commaSeperatedEventNames;
	}
	
	/**
	 * this method copy the database from the asset's folder to the recently
	 * created path possibility 0 :copy it to the database file ,possibility 1
	 * :copy it to a temp file
	 * */
	private void copyDataBase(int possibility) throws IOException 
	{
		Log.i("M_LOG",new Object(){}.getClass().getEnclosingMethod().getName());
		// copy inputfile from asset folder to outputfile
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		String outFileName = "";
		// Possibility 0 writes the live database file; any other value writes fbvideos_tmp.sqlite
		// beside it.
		if (possibility == 0)
			outFileName = DB_PATH + DB_NAME;
		else
			outFileName = DB_PATH + "fbvideos_tmp.sqlite";
		// The directory may not exist on first run, and FileOutputStream would fail without it.
		new File(DB_PATH).mkdirs();
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[2048];
		int length;
		// Copies in 2048-byte chunks until read returns -1 at end of stream.
		while ((length = myInput.read(buffer)) > 0) 
		{
			myOutput.write(buffer, 0, length);
		}

		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	public Boolean checkIfVideoExsist(VedioItem video) 
	{
		Log.i("M_LOG",new Object(){}.getClass().getEnclosingMethod().getName());
		openDataBase();
		String Query="SELECT id,english_name FROM videos where english_name="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(video.getNameEnglish()));
		Cursor cur =myDataBase.rawQuery(Query, null);
		boolean exist=false;
		// Any matching row counts as existing.
		if(cur.getCount()>0)
			exist=true;
		cur.close();
		close();
		return exist;
	}
	/**
	 * close database
	 */
	
	@Override
	public synchronized void close() 
	{
		Log.i("M_LOG",new Object(){}.getClass().getEnclosingMethod().getName());
		// myDataBase is null until openDataBase has run once.
		if (myDataBase != null)
			myDataBase.close();

		super.close();
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	
	public void createDataBase() 
	{
		Log.i("M_LOG",new Object(){}.getClass().getEnclosingMethod().getName());
		boolean dbExist = checkDataBase();

		if (dbExist) 
		{
			Log.v("DB Exists", "db exists");
		}
		// The asset is copied only when the file is missing; an IOException becomes an Error,
		// which normal Exception handlers do not catch.
		if (!dbExist) 
		{
			try 
			{
				copyDataBase(0);
			} 
			catch (IOException e) 
			{

				throw new Error("Error copying database");
			}
		}

	}

	public void deletelistOfVideos(ArrayList<VedioItem> videos) {
		Log.i("M_LOG",new Object(){}.getClass().getEnclosingMethod().getName());
		openDataBase();
		
		String listOfSeprated = converArrayToString(videos);	
		// Removes every row whose english_name is in the list.
		myDataBase.execSQL("DELETE from videos where english_name in(" + listOfSeprated + ")");
		close();
		
	}
	
	public int enableShowAds ()
	{
		Log.i("M_LOG",new Object(){}.getClass().getEnclosingMethod().getName());
		openDataBase();
		
		ContentValues values = new ContentValues();
		values.put("VALUE", "1");
		// Returns the number of rows changed, 0 when CONFIG has no SHOW_ADS row.
		int affectedRows = myDataBase.update("CONFIG", values, "KEY = ?", new String[]{"SHOW_ADS"});

		close();
		
		return affectedRows;
	}
	
	public int getDownloadedVidCount()
	{
		openDataBase();

		// The = comparison on text is case-sensitive in SQLite, so only the exact value True
		// counts; column names are not case-sensitive, so isDownloaded matches isdownloaded.
		Cursor mCount= myDataBase.rawQuery("SELECT COUNT(*) AS CNT FROM VIDEOS where isDownloaded = 'True'", null);
		mCount.moveToFirst();

		int count = mCount.getInt(mCount.getColumnIndex("CNT"));
		mCount.close();
		close();
		return count;
	}
	
	public int getFavouriteVidCount()
	{
		openDataBase();

		// Lowercase true is the text that insertNewVideo and removeOrAddVideoFavorites write,
		// because Java prints a boolean that way.
		Cursor mCount= myDataBase.rawQuery("SELECT COUNT(*) AS CNT FROM VIDEOS where isFavorite = 'true'", null);
		mCount.moveToFirst();

		int count = mCount.getInt(mCount.getColumnIndex("CNT"));
		mCount.close();
		close();
		return count;
	}
	
	public boolean getShowAds ()
	{
		Log.i("M_LOG",new Object(){}.getClass().getEnclosingMethod().getName());
		openDataBase();
		
		Cursor cur =myDataBase.rawQuery("SELECT * FROM CONFIG", null);
		boolean showAds = false;
		
		// Scans every CONFIG row; the result is true if any SHOW_ADS row has the value 1.
		while(cur.moveToNext())
		{
			if ("SHOW_ADS".equals(cur.getString(cur.getColumnIndex("KEY")))
					&& "1".equals(cur.getString(cur.getColumnIndex("VALUE"))))
				showAds = true;
		}
		cur.close();
		close();
		
		return showAds;
	}

	public void insertNewVideo(VedioItem vedio) 
	{
		Log.i("M_LOG",new Object(){}.getClass().getEnclosingMethod().getName());
		openDataBase();

		// With OR REPLACE, a row that clashes with an existing row's unique key replaces it
		// instead of failing.
		String strSql = "INSERT OR Replace INTO videos (english_name, arabic_name, iconlink, videolink,category_arabic,category_english,isfavorite,isdownloaded)";
				
		// The names are trimmed and must be non-null; null links and categories are stored as the
		// text null.
		strSql = strSql + " VALUES (" + DatabaseUtils.sqlEscapeString(vedio.getNameEnglish().trim()) + "," + DatabaseUtils.sqlEscapeString(vedio.getNameArabic().trim()) + ","
				+ DatabaseUtils.sqlEscapeString(String.valueOf(vedio.getVideoIconLink())) + "," + DatabaseUtils.sqlEscapeString(String.valueOf(vedio.getVideoLink())) + "," + DatabaseUtils.sqlEscapeString(String.valueOf(vedio.getCategoryArabic())) + "," + DatabaseUtils.sqlEscapeString(String.valueOf(vedio.getCategoryEnglish())) +
				",\""+vedio.isfavorite()+"\","+DatabaseUtils.sqlEscapeString(String.valueOf(vedio.getDownloaded()))+")";
		
		myDataBase.execSQL(strSql);
		close();
	}

	public ArrayList<Categroy> loadAllCategories() 
	{
		Log.i("M_LOG",new Object(){}.getClass().getEnclosingMethod().getName());
		openDataBase();
		ArrayList<Categroy> categroies = new ArrayList<Categroy>();
		// Distinct category pairs, skipping rows with an empty name or category and the Later
		// category.
		String selectQuery = "SELECT distinct category_english, category_arabic FROM videos where english_name"+
				"!='' and category_english!='' and category_english!='Later'";
				

		Cursor cur = myDataBase.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cur.moveToFirst()) 
		{
			do {

				Categroy category = new Categroy("");
				category.setEnglishName(cur.getString(0));
				category.setArabicName(cur.getString(1));
				categroies.add(category);

			} while (cur.moveToNext());
		}
		cur.close();
		close();

		return categroies;
	}

	public ArrayList<VedioItem> loadAllVediosData(Boolean isFavorate,String where,int CategoryId) 
	{
		Log.i("M_LOG",new Object(){}.getClass().getEnclosingMethod().getName());
		openDataBase();
		ArrayList<VedioItem> vids = new ArrayList<VedioItem>();
		String selectQuery ="";
		String filter="";
		// A null isFavorate applies no favourite filter; LIKE compares ASCII case-insensitively,
		// so true also matches True.
		if(isFavorate!=null)
		{
		  filter= filter+" and isfavorite like \""+isFavorate+"\"";
		}
		
		// Later and True filter on isdownloaded; any other non-empty text matches either category
		// column; for example, Sports adds and (category_english='Sports' or
		// category_arabic='Sports'). An empty where adds no filter.
		if(where.equals("Later"))
		{	
			filter= filter+" and isdownloaded = \""+where+"\"";
		}
		else if(where.equals("True"))
		{
			 filter= filter+" and isdownloaded = \""+where+"\"";
		}
		else if(!where.equals(""))
		{
			filter= filter+" and (category_english="+DatabaseUtils.sqlEscapeString(where)+" or category_arabic="+DatabaseUtils.sqlEscapeString(where)+")";
		}
		
			
		// Sorted by id descending, so the highest ids come first.
		selectQuery= "SELECT id,english_name, arabic_name, iconlink, videolink,category_arabic,"+
				"category_english,isfavorite,isdownloaded FROM videos where english_name!=''"+
				 filter+" order by id desc";		
		
		Cursor cur = myDataBase.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cur.moveToFirst()) 
		{
			do {

				VedioItem vedio = new VedioItem();
				vedio.setId(cur.getString(0));
				vedio.setNameEnglish(cur.getString(1));
				vedio.setNameArabic(cur.getString(2));
				vedio.setVideoIconLink(cur.getString(3));
				vedio.setVideoLink(cur.getString(4));
				vedio.setCategoryArabic(cur.getString(5));
				vedio.setCategoryEnglish(cur.getString(6));
				// Any case of true sets the favourite flag; null or any other text clears it.
				if(cur.getString(7)!=null && cur.getString(7).equalsIgnoreCase("true"))
					vedio.setIsfavorite(true);
				else
					vedio.setIsfavorite(false);
				vedio.setDownloaded(cur.getString(8));
				vids.add(vedio);

			} while (cur.moveToNext());
		}
		cur.close();
		close();

		return vids;
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// No tables are created here; the schema comes from the copied asset file.
		Log.i("M_LOG",new Object(){}.getClass().getEnclosingMethod().getName());
	}
	
	//this method called when the app updated
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{ 
		Log.i("M_LOG",new Object(){}.getClass().getEnclosingMethod().getName());
		Log.d("onpgrade:", "version old:"+oldVersion); 
		// Cases 1 and 2 have no break and run on into case 3, so every old version from 1 to 4
		// ends with a CONFIG table and a SHOW_ADS row set to 0.
		switch(oldVersion)
		{ 
		case 1: 
			Log.i("M_LOG","upgrade2");
			
		case 2: 
			Log.i("M_LOG","upgrade3");
		
		case 3: 
			Log.i("M_LOG","upgrade4");
			db.execSQL("CREATE TABLE IF NOT EXISTS 'CONFIG' ('KEY' TEXT, "
					+ " 'VALUE' TEXT )");
			db.execSQL("INSERT INTO " + "CONFIG" + " VALUES('" + "SHOW_ADS" + "', '" + "0" + "')");
			break;
			
		case 4: 
			Log.i("M_LOG","upgrade5");
			db.execSQL("CREATE TABLE IF NOT EXISTS 'CONFIG' ('KEY' TEXT, "
					+ " 'VALUE' TEXT )");
			db.execSQL("INSERT INTO " + "CONFIG" + " VALUES('" + "SHOW_ADS" + "', '" + "0" + "')");
			break;
		
		default: 
			break; 
		} 
	} 
	
	public void openDataBase() throws SQLException 
	{
		Log.i("M_LOG",new Object(){}.getClass().getEnclosingMethod().getName());
		 // SQLiteOpenHelper returns its cached database if it is open, and it runs onUpgrade when
		 // the stored version is below 5.
		 myDataBase = this.getWritableDatabase();
		 Log.i("Test","Database version: " + myDataBase.getVersion());
	}

	

	public void removeOrAddVideoFavorites(ArrayList<VedioItem> videos,
			Boolean isFavorites)
	{
		Log.i("M_LOG",new Object(){}.getClass().getEnclosingMethod().getName());
		openDataBase();
		String listOfSeprated = converArrayToString(videos);
		// Writes true or false as text to every row whose english_name is in the list.
		myDataBase.execSQL("UPDATE videos SET isfavorite = \""+isFavorites+"\"  WHERE  english_name in( " + listOfSeprated+ ")");
		close();
		
	}

}
