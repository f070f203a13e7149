package com.obvivio.ais.oda.translator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class TranslatorTest {
	/**
	 * Main program
	 */
    public static void main(String args[]) throws ParseException, IOException 
	{ 
	   StringBuffer columnName  = new StringBuffer("ColumnName");
	   int dataType;
       
	   // string type name
	   String sdatatype;
       
	   if (args.length < 1) {
		   System.out.println("Usage: Translator <Data Type> [Column Name] ");
           return;
       }
	   
	   if (args.length >= 2) {
		   columnName = new StringBuffer(args[1]);
	   }
	   
	   sdatatype = args[0];
	   
	   // data type codes passed to the translator
	   if (sdatatype.compareTo("string") == 0) {
		   // These codes must match the parser's GetDataType values; nodes treat 0 as string.
		   dataType =  0;
	   } else if (sdatatype.compareTo("date") == 0) {
		   dataType =  1;
	   } else if (sdatatype.compareTo("double") == 0) {
		   dataType = 2;
	   } else if (sdatatype.compareTo("integer") == 0) {
		   dataType = 3;
	   } else if (sdatatype.compareTo("currency") == 0) {
		   dataType = 4;
	   } else if (sdatatype.compareTo("boolean") == 0) {
		   dataType = 5;
	   } else {
		   System.out.println("Incorrect data type name.");
		   System.out.println("Please input one of the following: string, date, double, integer, currency, boolean.");
		   
		   return;
	   }
	   
	   BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
       // Only the first line of standard input is translated.
       String qbeExpression = stdin.readLine();
       
       String out = QBETranslator.QBEToSQL(columnName.toString(), dataType, qbeExpression);
       System.out.println(out);
	   return; // Finished
	}
}
