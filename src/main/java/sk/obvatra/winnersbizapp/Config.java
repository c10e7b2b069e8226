/*
 * Holds the app's shared constants and static text-formatting helpers. The constants give contact
 * details, the SOAP endpoint and envelope wrappers, shared-preference names, numeric codes for
 * web-service operations and parse results, and the string keys that name fields of parsed
 * responses. The helpers turn numeric strings into digit-grouped text, add a euro sign, and
 * reorder year-first date and date-time strings into day-first form. They are all static and keep
 * no state, so they can be called in any order.
 */
package sk.obvatra.winnersbizapp;

import android.annotation.SuppressLint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Config {
	public static final String CONTACT_PHONE = "0200000000";
	public static final String CONTACT_MAIL = "contact@company.example";
	public static final String CONTACT_LINK = "http://www.company.example";
	
	public static final String COMPANY_SAVINGS = "sporenie";
	public static final String COMPANY_MORTGAGE = "hypoteka";
	public static final String COMPANY_INSURANCE = "poistenie";
	public static final String COMPANY_REALITY = "reality";
	public static final String COMPANY_LEASING = "lizing";
	
	public static final String WS_ADDRESS = "https://soap.company.example/poradcovia.php";
	/**
	 * PREF_WINNERS_BIZ_APP names the shared-preferences file, and the three keys below it name
	 * entries in that file. MyApplication.logOut writes PREF_CONSULTANT_ID there.
	 */
	public static final String PREF_WINNERS_BIZ_APP = "PrefWinnersBizApp";
	public static final String PREF_CONSULTANT_ID = "ConsultantID";
	public static final String PREF_CONSULTANT_LOGIN = "ConsultantLogin";
	public static final String PREF_CONSULTANT_LAST_LOGIN = "ConsultantLastLogin";
	
	public static final String INTERNET_ERROR_TITLE = "Chyba s pripojením na internet";
	public static final String INTERNET_ERROR_DESCRIPTION = "Skontrolujte si pripojenie na internet.";
	
	/**
	 * A request is formed by placing an element between XML_START and XML_END. XML_START opens a
	 * SOAP 1.1 envelope, declares the soapenv and sch prefixes, adds an empty Header and opens
	 * Body. XML_END closes Body and Envelope, so neither string is well-formed XML on its own.
	 */
	public static final String XML_START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
			"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
				"xmlns:sch=\"http://soap.company.example/schemas\">" +
			"<soapenv:Header/><soapenv:Body>";
	
	public static final String XML_END = "</soapenv:Body></soapenv:Envelope>";
	
	public static final String RESPONSE_ERROR = "Error";
	/**
	 * Three distinct outcome codes for true, false and error, so one int can carry any of the
	 * three results.
	 */
	public static final int PARSE_TRUE = 1;
	public static final int PARSE_FALSE = 0;
	public static final int PARSE_ERROR = 2;
	
	public static final String EXTRA_LOGOUT_ALERT = "LogoutAlertExtra";
	
	public static final int TYPE_NONE = 0;

	/**
	 * Operation codes with distinct values 0 through 13 and no gaps; WS_CALL_ATTEMPS stands apart
	 * at 20.
	 */
	public static final int WS_LOGIN = 0;
	public static final int WS_INFO = 1;
	public static final int WS_SAVE_UP = 2;
	public static final int WS_PORTFOLIO = 3;
	public static final int WS_MESSAGES = 4;
	public static final int WS_PARTNERSHIP = 5;
	public static final int WS_BONUS_HISTORY = 6;
	public static final int WS_ITEMS_ON_WALL = 7;
	public static final int WS_ADD_ITEM_ON_WALL = 8;
	public static final int WS_COMMENTS = 9;
	public static final int WS_ADD_COMMENT = 10;
	public static final int WS_CHANGE_FAVOURITE = 11;
	public static final int WS_ACCESS_WALL = 12;
	public static final int WS_CHANGE_PHOTO = 13;
	
	public static final int WS_CALL_ATTEMPS = 20;
	
	/**
	 * TYPE_NONE, TYPE_GLOBAL and TYPE_CONSULTANT form one series of codes: 0, 1 and 2.
	 */
	public static final int TYPE_GLOBAL = 1;
	public static final int TYPE_CONSULTANT = 2;

	public static final String SAVEUP_LOANS = "Spotr_uvery";
	public static final String SAVEUP_MORTGAGE = "Hypoteky";
	public static final String SAVEUP_LEASING = "Lizing";
	public static final String SAVEUP_INSURANCE = "Poistenie";
	public static final String SAVEUP_ACCOUNTS = "Ucty";
	public static final String SAVEUP_OVERALL = "SaveUpOverall";

	/**
	 * Field keys repeat across groups. Photo appears under CONSULTANT_, COMMENT_ and ITEMONWALL_,
	 * and IntervalFrom under PARTNERSHIP_, HISTORY_ and ACCESSWALL_. If fields from two groups
	 * were put into one map, equal keys would overwrite each other.
	 */
	public static final String CONSULTANT_ID_NUMBER = "IdentificationNumber";
    public static final String CONSULTANT_NAME = "Name";
    public static final String CONSULTANT_SURNAME = "Surname";
    public static final String CONSULTANT_EMAIL = "Email";
    public static final String CONSULTANT_PHONE = "Phone";
    public static final String CONSULTANT_TOWN = "Town";
    public static final String CONSULTANT_STREET = "Street";
    public static final String CONSULTANT_ZIP = "ZipCode";
    public static final String CONSULTANT_PHOTO = "Photo";
    public static final String CONSULTANT_PARTNER_FROM = "PartnerFrom";
    public static final String CONSULTANT_LEVEL = "Level";
    public static final String CONSULTANT_LEVEL_2 = "Level2";
    
    public static final String PORTFOLIO_OVERALL = "PortfolioOverall";
    public static final String PORTFOLIO_DEATH = "Krytie_smrt";
    public static final String PORTFOLIO_D_DO = "Krytie_d_do";
    public static final String PORTFOLIO_D_PN = "Krytie_d_pn";
    public static final String PORTFOLIO_D_HOSP = "Krytie_d_hosp";
    public static final String PORTFOLIO_D_OVERALL = "DayOverall";
    public static final String PORTFOLIO_SNU = "Krytie_snu";
    public static final String PORTFOLIO_TNU = "Krytie_tnu";
    public static final String PORTFOLIO_KU = "Krytie_ku";
    public static final String PORTFOLIO_PENSION = "Dochodok";
    
    public static final String PARTNERSHIP_HAS_PARTNERSHIP = "Partnership";
    public static final String PARTNERSHIP_INTERVAL_PAST_DAYS = "IntervalPastDays";
    public static final String PARTNERSHIP_INTERVAL_TO_DAYS = "IntervalToDays";
    public static final String PARTNERSHIP_INTERVAL_DAYS = "IntervalDays";
    public static final String PARTNERSHIP_ACTUAL_DATE = "ActualDate";
  
    public static final String PARTNERSHIP_TIME_PERC = "TimePerc";
    public static final String PARTNERSHIP_OWN_PERC = "OwnPerc";
    public static final String PARTNERSHIP_COMPANY_PERC = "CompanyPerc";
    
    public static final String PARTNERSHIP_OWN_CONDITION = "OwnCondition";
    public static final String PARTNERSHIP_COMPANY_CONDITION = "CompanyCondition";
    
    public static final String PARTNERSHIP_MY_OWN_CLIENTS = "MyOwnClients";
    public static final String PARTNERSHIP_MY_OWN_WIN_CLIENTS = "MyOwnWinClients";
    public static final String PARTNERSHIP_MY_TEAM_WIN_CLIENTS = "MyTeamWinClients";
    public static final String PARTNERSHIP_ALL_WIN_CLIENTS = "AllWinClients";
    
    public static final String PARTNERSHIP_OWN_NEED = "OwnNeed";
    public static final String PARTNERSHIP_COMPANY_NEED = "CompanyNeed";
    
    public static final String PARTNERSHIP_BONUS = "Bonus";
    public static final String PARTNERSHIP_COEF_BONUS = "CoefBonus";
    
    public static final String PARTNERSHIP_INTERVAL_FROM = "IntervalFrom";
    public static final String PARTNERSHIP_INTERVAL_TO = "IntervalTo";
    
    public static final String COMMENT_ADDED = "Added";
    public static final String COMMENT_NAME = "ConsultantName";
    public static final String COMMENT_SURNAME = "ConsultantSurname";
    public static final String COMMENT_NUMBER = "ConsultantNumber";
    public static final String COMMENT_TEXT = "Text";
    public static final String COMMENT_PHOTO = "Photo";
    
    public static final String HISTORY_LEVEL = "Level";
    public static final String HISTORY_IS_BONUS = "IsBonus";
    public static final String HISTORY_INTERVAL_FROM = "IntervalFrom";
    public static final String HISTORY_INTERVAL_TO = "IntervalTo";
    public static final String HISTORY_BONUS = "Bonus";
    public static final String HISTORY_COEF_BONUS = "CoefBonus";
    public static final String HISTORY_TEAM_CONDITION = "TeamCondition";
    public static final String HISTORY_COMPANY_CONDITION = "CompanyCondition";
    public static final String HISTORY_TEAM_WIN_CLIENTS = "TeamWinClients";
    public static final String HISTORY_COMPANY_WIN_CLIENTS = "CompanyWinClients";
    
    public static final String MESSAGE_DATE = "Date";
    public static final String MESSAGE_SUBJECT = "Subject";
    public static final String MESSAGE_COMPANY = "Company";
    public static final String MESSAGE_MESSAGE = "Message";
    
    public static final String ITEMONWALL_IMAGE = "Image";
    public static final String ITEMONWALL_PHOTO = "Photo";
    public static final String ITEMONWALL_SUBJECT = "Subject";
    public static final String ITEMONWALL_TEXT = "Text";
    public static final String ITEMONWALL_ADDED = "Added";
    public static final String ITEMONWALL_FAVORITE = "Favourite";
    public static final String ITEMONWALL_FAVORITES = "Favourites";
    public static final String ITEMONWALL_COMMENTED = "Commented";
    public static final String ITEMONWALL_COMMENTS = "Comments";
    public static final String ITEMONWALL_ITEMID = "ItemID";
    public static final String ITEMONWALL_NAME = "ConsultantName";
    public static final String ITEMONWALL_SURNAME = "ConsultantSurname";
    public static final String ITEMONWALL_NUMBER = "ConsultantNumber";
    
    public static final String ACCESSWALL_NEED = "Need";
    public static final String ACCESSWALL_ACHIEVED = "Achieved";
    public static final String ACCESSWALL_REQUIRED = "Required";
    public static final String ACCESSWALL_TIME_PERC = "TimePerc";
    public static final String ACCESSWALL_CLIENT_PERC = "ClientPerc";
    public static final String ACCESSWALL_ACTUAL_DATE = "ActualDate";
    public static final String ACCESSWALL_INTERVAL_FROM = "IntervalFrom";
    public static final String ACCESSWALL_INTERVAL_TO = "IntervalTo";
    public static final String ACCESSWALL_INTERVAL_DAYS = "IntervalDays";
    public static final String ACCESSWALL_INTERVAL_TO_DAYS = "IntervalToDays";
    public static final String ACCESSWALL_INTERVAL_PAST_DAYS = "IntervalPastDays";
    
    public static final String PARSE_CONSULTANT_MESSAGES = "ParseConsultantMessages";
    public static final String PARSE_BONUS_HISTORY = "ParseBonusHistory";
	
	
	/**
	 * Formats an integer string with the grouping separator that %,d takes from the default
	 * locale, so the character between groups depends on the device. Strings containing '+' go
	 * through BigDecimal, whose longValue drops any fraction; all other strings must parse as a
	 * plain long. Null, empty, non-numeric, fractional input without a plus, or a value out of
	 * long range all give an empty string, because every failure is caught. Example: 1234567
	 * becomes 1,234,567 in an English locale.
	 */
	public static String addSpaces(String stringToFormat) {
		String formatedString = "";
		
		if (stringToFormat == null) {
			formatedString = "";
		} else {
			try {
				// With a plus sign the fraction is truncated rather than rejected: +1234.9 becomes
				// 1234 before formatting.
				if (stringToFormat.contains("+")) {
					BigDecimal bd = new BigDecimal(stringToFormat);
					formatedString = (stringToFormat != "" && stringToFormat != null) ? String.format("%,d", bd.longValue()) : "";
				} else {
					formatedString = (stringToFormat != "" && stringToFormat != null) ? String.format("%,d", Long.parseLong(stringToFormat)) : "";
				}
			} catch (Exception e) {
				formatedString = "";
			}
		}

		return formatedString;
	}

	
	/**
	 * Rounds to two decimals, groups the integer digits in threes with a space, and always uses
	 * '.' as the decimal point. Null gives an empty string, but empty or non-numeric text makes
	 * the BigDecimal constructor throw NumberFormatException, and nothing here catches it. Traced:
	 * -1234567.891 formats to -1234567.89 and the sign is removed. The integer part has 7 digits,
	 * so there are (7-1)/3 = 2 separators. The groups are 1, 234 and 567, and the result is -1 234
	 * 567.89.
	 */
	public static String addSpacesDecimal(String stringToFormat) {
		if (stringToFormat == null) {
			return "";
		}

		BigDecimal bd = new BigDecimal(stringToFormat);
		
		// String.format follows the default locale and may write a decimal comma; replacing it
		// gives the '.' that the indexOf calls below depend on. No grouping flag is used, so any
		// comma can only be the decimal mark.
		String tempString = (stringToFormat != "" && stringToFormat != null) ? String.format("%.2f", Double.parseDouble(bd.toPlainString())).replace(",", ".") : "";
		
		// The sign is removed so it is not counted as an integer digit when the groups are
		// measured. It is put back at the end.
		boolean jeMinus = tempString.contains("-");
		tempString = (jeMinus) ? tempString.replace("-", "") : tempString;
		int stringToFormatIntLen = (tempString.substring(0, tempString.indexOf("."))).length();
		// There are (len-1)/3 separators: 1–3 integer digits give 0, 4–6 give 1, and 7–9 give 2.
		int tSeparatorCount = ((tempString.substring(0, tempString.indexOf("."))).length() - 1) / 3;

		StringBuilder sb = new StringBuilder();
		if (tSeparatorCount > 0) {
			List<String> numberArray = new ArrayList<String>();
			
			// The leading group holds the 1 to 3 digits left over after the full three-digit
			// groups; for example, 12345 gives 12 and then 345.
			numberArray.add(tempString.substring(0, stringToFormatIntLen - (tSeparatorCount*3)));
			
			for (int i = 0; i < (tSeparatorCount); i++) {
				// Group i starts after the leading group plus i full groups of three.
				numberArray.add(tempString.substring(i * 3 + numberArray.get(0).length(), numberArray.get(0).length() + (i * 3) + 3));
			}
			
			for(int j = 0; j <numberArray.size() - 1; j++) {
				sb.append(numberArray.get(j));
				sb.append(" ");
			}
			
			sb.append(numberArray.get(numberArray.size() - 1));
			sb.append(tempString.substring(tempString.indexOf(".")));
		}
		
		// This branch and the separator branch never both run, because fewer than 4 integer digits
		// means zero separators. The rounded number is then copied unchanged, so 999.5 becomes
		// 999.50.
		if (stringToFormatIntLen < 4) {
			sb.append(tempString);
		}
		
		if (jeMinus) {
			sb.insert(0, "-");
		}
		
		tempString = sb.toString();
		return tempString;
	}

	
	/**
	 * Groups digits the same way as the one-argument overload, but with a caller-chosen number of
	 * decimals. Null is not checked here, so the BigDecimal constructor throws on it, as it does
	 * on empty or non-numeric text.
	 */
	public static String addSpacesDecimal(String stringToFormat, int decimalPlaces) {
		BigDecimal bd = new BigDecimal(stringToFormat);

		String tempString = (stringToFormat != "" && stringToFormat != null) ? String.format("%." + decimalPlaces +"f", Double.parseDouble(bd.toPlainString())).replace(",", ".") : "";
		
		// With 0 decimals, %.0f writes no point, so the rounded integer goes to addSpaces. That
		// path takes its grouping separator from the locale instead of using a space: 1234.6 with
		// 0 places becomes 1235, then 1,235 in an English locale.
		if (tempString.indexOf(".") < 0) {
			tempString = addSpaces(tempString);
		} else {
			// As in the one-argument overload, the sign is removed before grouping and put back.
			boolean jeMinus = tempString.contains("-");
			tempString = (jeMinus) ? tempString.replace("-", "") : tempString;
			int stringToFormatIntLen = (tempString.substring(0, tempString.indexOf("."))).length();
			int tSeparatorCount = ((tempString.substring(0, tempString.indexOf("."))).length() - 1) / 3;

			StringBuilder sb = new StringBuilder();
			if (tSeparatorCount > 0) {
				List<String> numberArray = new ArrayList<String>();
				
				numberArray.add(tempString.substring(0, stringToFormatIntLen - (tSeparatorCount*3)));
				
				for (int i = 0; i < (tSeparatorCount); i++) {
					numberArray.add(tempString.substring(i * 3 + numberArray.get(0).length(), numberArray.get(0).length() + (i * 3) + 3));
				}
				
				for(int j = 0; j <numberArray.size() - 1; j++) {
					sb.append(numberArray.get(j));
					sb.append(" ");
				}
				
				sb.append(numberArray.get(numberArray.size() - 1));
				sb.append(tempString.substring(tempString.indexOf(".")));
			}
			
			if (stringToFormatIntLen < 4) {
				sb.append(tempString);
			}
			
			if (jeMinus) {
				sb.insert(0, "-");
			}
			
			tempString = sb.toString();
		}
		
		return tempString;
	}

	
	/**
	 * Puts the euro sign before the price; a null or empty price shows as a dash, so null gives "€
	 * -".
	 */
	public static String preEuro(String price) {
		return "€ " + ((price == null || price.equals("")) ? "-" : price);
	}
	
	
	/**
	 * Uses the same dash rule as preEuro but puts the sign after the value, so 12 gives "12 €".
	 */
	public static String postEuro(String price) {
		return ((price == null || price.equals("")) ? "-" : price) + " €";
	}

	/**
	 * Reorders a 10-character YYYY-MM-DD string into DD.MM.YYYY; any other length gives an empty
	 * string. Nothing is caught here: null input throws on length(), and a 10-character string
	 * without two dashes fails on the array index.
	 */
	public static String formatDate(String date) {
		String formatedString = "";
		if (date.length() == 10) {
			String[] dateArray = date.split("-");
			formatedString = dateArray[2] + "." + dateArray[1] + "." + dateArray[0];
		}
		return formatedString;
	}
	
	/**
	 * Works like formatDate but writes the month as a word from the months table. Index 0 holds a
	 * dash so that month numbers 1 to 12 index their names directly; month 03 parses to 3 and
	 * gives marec. Month 00 gives the dash, and a non-numeric month or one above 12 throws, since
	 * nothing is caught.
	 */
	public static String formatDateWithLetters(String date) {
		String formatedString = "";
		String[] months = new String[]{ "-" ,"január", "február", "marec", "apríl", "máj" , "jún", "júl", "august", "september", "október", "november", "december" };
		if (date.length() == 10) {
			String[] dateArray = date.split("-");
			formatedString = dateArray[2] + " " + months[Integer.parseInt(dateArray[1])] + " " + dateArray[0];
		}
		return formatedString;
	}
	
	/**
	 * Turns a 19-character "YYYY-MM-DD HH:MM:SS" string into "DD.MM.YYYY HH:MM", dropping the
	 * seconds. Unlike the two date helpers above, the whole body is inside the try, so null or
	 * malformed input gives an empty string instead of throwing.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDateTime(String dateString) {
		String formatedString = "";
		try {
			if (dateString.length() == 19) {
				String[] dateTimeArray = dateString.split(" ");
				String[] date = dateTimeArray[0].split("-");
				String[] time = dateTimeArray[1].split(":");
				formatedString = date[2] + "." + date[1] + "." + date[0] + " " + time[0] + ":" + time[1];
			}
		} catch (Exception e) {
			formatedString = "";
		}
		
		return formatedString;
	}
}
