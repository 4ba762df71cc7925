package com.velralia.util;

import com.velralia.model.Profile;

public class ProfileUtilities {
	
	// Returns the privacy level (0, 1 or 2) of the profile that applies to the given mode;
	// mode 0 and the user's own profile always give 0
    public static int getPrivacyForMode( int mode, Profile p ) {
    	
    			 // Stays 1 when the matching privacy string is null.
    			 int result = 1;
    			 
    			 // Mode 0 returns before p is touched, so p may be null only when mode is 0.
    			 if( mode == 0 || p.isSelf() )
    				  result = 0;
    			 else
    			 
    	   		 if( mode == 1 ) {
    				 
    				 if( p.getPrivacyFriends() != null) {
    					 
						 // An unmatched value throws Error, which catch (Exception) does not
						 // intercept.
						 if( p.getPrivacyFriends().equals(Profile.PRIVACY_FULL))
							 result = 0;
						 else if( p.getPrivacyFriends().equals(Profile.PRIVACY_BASIC))
							 result = 1;
						 else if( p.getPrivacyFriends().equals(Profile.PRIVACY_BASIC_STATS))
							 result = 2;
						 else throw new Error("NO SUCH PRIVACY p.getPrivacyFriends(): " + p.getPrivacyFriends());
    				 }
    			 }
    			 else { // all other modes use the setting for non-friends
    				 
    				 if( p.getPrivacyOthers() != null) {
						 if( p.getPrivacyOthers().equals(Profile.PRIVACY_FULL))
							 result = 0;
						 else if( p.getPrivacyOthers().equals(Profile.PRIVACY_BASIC))
							 result = 1;
						 else if( p.getPrivacyOthers().equals(Profile.PRIVACY_BASIC_STATS))
							 result = 2;
						 else throw new Error("NO SUCH PRIVACY p.getPrivacyOthers(): " + p.getPrivacyOthers());    			 
    				 }
    			 }
    	     	 
    	     	 return result;
    }
}
