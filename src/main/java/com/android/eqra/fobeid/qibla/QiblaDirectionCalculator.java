/*
 * Computes the bearing toward fixed Kaaba coordinates from a given latitude and longitude, in
 * degrees clockwise from north, using four independent static variants. getDirectionFromNorth1
 * uses atan, repairs the quadrant with branches and then subtracts 10. getDirectionFromNorth2
 * applies the great-circle initial-bearing formula with atan2 and normalizes the result to [0,
 * 360). getDirectionFromNorth uses an equivalent atan2 form that returns values in (-180, 180] and
 * logs its values. getDirectionFromNorth3 works from colatitudes and adds 360 to negative results.
 */
package com.android.eqra.fobeid.qibla;

import android.util.Log;

public class QiblaDirectionCalculator {

	@SuppressWarnings("unused")
	public static double getDirectionFromNorth1(double cLatitude, double cLongitude){
		
		double KAABA_LATITUDE = Math.toRadians(21.423333),
				KAABA_LONGITUDE = Math.toRadians(39.823333);
		
		double myLat = Math.toRadians(cLatitude),
		       myLon = Math.toRadians(cLongitude);

		// atan of x2/y2 spans only -90 to 90, so the branches below add 180 where the bearing lies
		// in the other half. At the Kaaba itself, 0/0 gives NaN, every comparison fails, and NaN
		// is returned.
		double QA = KAABA_LONGITUDE - myLon,
		       R3 = Math.cos(myLat),
		       y2 = (R3 * Math.tan(KAABA_LATITUDE)) - (Math.sin(myLat) * Math.cos(QA)),
		       x2 = Math.sin(QA),
		       O = Math.atan(x2/y2),
		       result = Math.toDegrees(O);

		// KAABA_LONGITUDE plus -180 degrees is about -140.18 degrees, so this test covers points
		// east of the Kaaba or more than 180 degrees west of it. A latitude exactly equal to the
		// Kaaba's matches none of the branches.
		if(myLat>KAABA_LATITUDE && 
				(myLon>KAABA_LONGITUDE || 
						myLon < KAABA_LONGITUDE + Math.toRadians(-180))){

			if(result > 0 && result<=90){

				result += 180;
			}

		} else if(myLat>KAABA_LATITUDE &&
				!(myLon>KAABA_LONGITUDE) && !(myLon < KAABA_LONGITUDE + Math.toRadians(-180))){

			if(result > -90 && result<0){

				result += 180;
			}
		}

		if(myLat<KAABA_LATITUDE){
			if((myLon>KAABA_LONGITUDE || 
					myLon < KAABA_LONGITUDE + Math.toRadians(-180))){

				if(result > 0 && result<90){

					result += 180;
				}

			} 
			
			if(!(myLon>KAABA_LONGITUDE) && !(myLon < KAABA_LONGITUDE + Math.toRadians(-180))){
				
				if(result > -90 && result<=0){
					
					result += 180;
				}
			}
			
		}
		
		return (result -10);
	}
	
	public static double getDirectionFromNorth2(double latitude, double longitude) {
	    
		double 	pLongitude = 39.826206, 
				pLatitude  = 21.422487,
				latitudeOfCurrentLocation 	= Math.toRadians(latitude),
	    		latitudeOfPlace 			= Math.toRadians(pLatitude);

		// longitude difference between the place and the current location
		double dLon = Math.toRadians(pLongitude - longitude);

		// finds the y coordinate
		double y = Math.sin(dLon) * Math.cos(latitudeOfPlace);

		// finds the x coordinate
		double x = Math.cos(latitudeOfCurrentLocation) * Math.sin(latitudeOfPlace) - Math.sin(
				latitudeOfCurrentLocation) * Math.cos(latitudeOfPlace) * Math.cos(dLon);

		// finds the bearing
		double bearing = Math.toDegrees(Math.atan2(y, x));

		// normalizes the angle to [0, 360)
		return (bearing + 360) % 360;
	}
	
	@SuppressWarnings("unused")
	public static double getDirectionFromNorth(double cLatitude, double cLongitude) {
		double QIBLA_LATITUDE  = 21.422498;
		double QIBLA_LONGITUDE = 39.826202;
		
		Log.e("##Qibla", "cLatitude :: " + cLatitude);
		Log.e("##Qibla", "cLongitude :: "  + cLongitude);
		Log.e("##Qibla", "QIBLA_LATITUDE :: " + QIBLA_LATITUDE);
		Log.e("##Qibla", "QIBLA_LONGITUDE :: " + QIBLA_LONGITUDE);
		
		double myLat = Math.toRadians(cLatitude),
                myLon = Math.toRadians(cLongitude);
		
		double qiblaLat = Math.toRadians(QIBLA_LATITUDE),
                qiblaLon = Math.toRadians(QIBLA_LONGITUDE);
		
		double QA = qiblaLon - myLon;
		
        // y2 is getDirectionFromNorth2's x divided by the positive cosine of the Kaaba latitude,
        // so atan2 gives the same angle. For example, at latitude 40 on the Kaaba meridian, QA is
        // 0, x2 is 0 and y2 is about -0.342, which gives 180, due south.
        double y2 =  Math.cos(myLat) * Math.tan(qiblaLat) - (Math.sin(myLat) * Math.cos(QA)),
                x2 = Math.sin(QA),
                O = Math.atan2(x2, y2),
                result = Math.toDegrees(O);
		
		Log.e("##Qibla", "x :: " + x2);
		Log.e("##Qibla", "y :: " + y2);
		Log.e("##Qibla", "Q :: " + O);
		Log.e("##Qibla", "result :: " + result);
		
		Log.e("##Qibla", "result :: " + result);
		
        return result;
	}
	
	public static double getDirectionFromNorth3(double cLatitude, double cLongitude) {
	    
		double QIBLA_LATITUDE  = 21.422498;
		double QIBLA_LONGITUDE0 = 39.826202;
		
		Log.e("##Qibla", "cLatitude :: " + cLatitude);
		Log.e("##Qibla", "cLongitude :: " + cLongitude);
		Log.e("##Qibla", "KAABA_LATITUDE :: " + QIBLA_LATITUDE);
		Log.e("##Qibla", "QIBLA_LONGITUDE0 :: " + QIBLA_LONGITUDE0);
		
		double 	longitudeFirst = 39.826202, 
				latitudeFirst = 21.422498,
				b = Math.toRadians(90 - cLatitude),
				c = Math.toRadians(90 - latitudeFirst),
				A = Math.toRadians(longitudeFirst - cLongitude);
		
		Log.e("##Qibla", "A :: " + A);
		Log.e("##Qibla", "b :: " + b);
		Log.e("##Qibla", "c :: " + c);
		
		// The second atan2 argument is the cotangent form of the same spherical triangle, with b
		// and c being 90 minus each latitude. atan2 returns values in (-180, 180], and the check
		// below shifts negatives, so -45 becomes 315.
		double   Q = Math.atan2(Math.sin(A), Math.sin(b)/Math.tan(c) - Math.cos(b)*Math.cos(A)),
		         C = Math.toDegrees(Q);
		
		Log.e("##Qibla", "C :: " + C);
		
		if(C < 0){
			C += 360;
		}
		
		Log.e("##Qibla", "C :: " + C);
		
		return C;
	}
}
