/*
 * Persists a probability table and its cycle length in the private SharedPreferences file
 * "probability_info" and reads them back. The table is stored as a JSON array string under the key
 * "probability_info" and turned into BigDecimal values on each read. The cycle length is an int
 * under "probability_max_day". getInstance builds a new wrapper on every call, so all state lives
 * in the preferences file and every instance sees the same values.
 */
package com.prisalor.netaccount;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;

public class ProbabilityStore {

	private ProbabilityStore( Context context ) {
		this.context = context;
	}
	
	private Context context;
	
	public static ProbabilityStore getInstance( Context context ) {
		ProbabilityStore ps = null;
		
		ps = new ProbabilityStore( context );
		
		return ps;
	}
	
	/**
	 * BigDecimal.valueOf uses the double's shortest string form, so 0.1 becomes exactly 0.1 rather
	 * than its long binary expansion. A non-numeric element throws, and getProbabilities then
	 * returns an empty array.
	 */
	private BigDecimal[] parseDecimals( JSONArray array ) throws JSONException  {
		if( array == null ) {
			return null;
		}
		int len = array.length();
		BigDecimal[] probs = new BigDecimal[len];
		for( int i = 0; i < len; ++i ) {
			double value = array.getDouble(i);
			probs[i] = BigDecimal.valueOf( value );
		}
		return probs;
	}
	
	public int getCycleLength() {
		SharedPreferences prefs = context.getSharedPreferences( "probability_info", Context.MODE_PRIVATE );
		// -1 stands for no stored length.
		int maxDay = prefs.getInt( "probability_max_day", -1 );
		return maxDay;
	}
	
	public BigDecimal[] getProbabilities() {
		SharedPreferences prefs = context.getSharedPreferences( "probability_info", Context.MODE_PRIVATE );
		// The empty default is not valid JSON, so a missing table goes through the exception path
		// and yields an empty array; callers never receive null.
		String data = prefs.getString( "probability_info", "" );
		BigDecimal[] probs = null;
		
		try {
			JSONArray probsArray = new JSONArray( data );
			probs = parseDecimals( probsArray );
			if( probs != null ) {
				return probs;
			}
		} catch( JSONException e ) {
			// fall through and return an empty array
		}
		
		return new BigDecimal[0];
	}
	
	/**
	 * Removes both keys in one commit, so getCycleLength returns -1 again afterwards.
	 */
	public void clear() {
		SharedPreferences prefs = context.getSharedPreferences( "probability_info", Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove( "probability_info" );
		editor.remove( "probability_max_day" );
		editor.commit();
	}
	
	public void setMaxDay( int maxDay ){
		SharedPreferences prefs = context.getSharedPreferences( "probability_info", Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt( "probability_max_day", maxDay );
		editor.commit();
	}
	
	/**
	 * The string is stored unchecked and parsed only by getProbabilities, so malformed data shows
	 * up there as an empty table.
	 */
	public void setProbabilityInfo( String data ) {
		SharedPreferences prefs = context.getSharedPreferences( "probability_info", Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString( "probability_info", data );
		editor.commit();		
	}
}
