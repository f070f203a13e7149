/*
 * Holds a complete W3C XML Schema for the drml markup as one string constant and hands it out
 * unchanged through a single getter, with no parsing, caching or validation of its own. The schema
 * describes a range root element that may hold an optional groups block, then header items such as
 * columns and styles, then body items such as rows, defined names and conditionals. Its identity
 * constraints tie style references on styles, rows and cells to declared style names. Its simple
 * types bound sizes, colours, borders, fills and link kinds.
 */
package com.f1j.data;

/**
 * Class to encapsulate the XML Schemas for DRML
 */
class XMLSchema {
	/**
	 * The sequence inside range fixes the content order: groups at most once, then any Header
	 * substitutes (column, style), then any Body substitutes (row, defined-name, conditional), so
	 * a style placed after a row fails validation. Within range, cells appear only under row, and
	 * virtual-range only under group, where uniqueVRange forbids two with the same name. The key
	 * keyStyle requires every style to carry a name that no other style uses. The three keyrefs
	 * then require each base-style, row style and cell style value to match one of those names,
	 * e.g. a cell with style="title" and no style named title fails.
	 */
	private static final String m_strSchema = 
		"<?xml version=\"1.0\" encoding=\"UTF-8\" ?> <schema " +
		  "targetNamespace=\"http://www.sheetvendor.example/drml\" " +
		  "xmlns=\"http://www.w3.org/2001/XMLSchema\" " +
		  "xmlns:drml=\"http://www.sheetvendor.example/drml\" " +
		  "elementFormDefault=\"qualified\" > " +
		    "   <element name=\"range\"> " +
			  "<complexType> " +
				"<sequence> " +
				  "<element ref=\"drml:groups\" minOccurs=\"0\" maxOccurs=\"1\"/> " +
				  "<choice minOccurs=\"0\" maxOccurs=\"unbounded\"> " +
					"<element ref=\"drml:Header\" minOccurs=\"0\" maxOccurs=\"unbounded\"/> " +
				  "</choice> " +
				  "<choice minOccurs=\"0\" maxOccurs=\"unbounded\"> " +
					"<element ref=\"drml:Body\" minOccurs=\"0\" maxOccurs=\"unbounded\"/> " +
				  "</choice> " +
				"</sequence> " +
				"<attribute name=\"version\" type=\"integer\"/> " +
				"<attribute name=\"height\" type=\"double\"/> " +
				"<attribute name=\"height-centimeters\" type=\"double\"/> " +
				"<attribute name=\"height-inches\" type=\"double\"/> " +
				"<attribute name=\"height-twips\" type=\"double\"/> " +
				"<attribute name=\"column-width\" type=\"double\"/> " +
				"<attribute name=\"data-local\" type=\"boolean\"/> " +
				"<attribute name=\"attribute-local\" type=\"boolean\"/> " +
			  "</complexType> " +
			  "<unique name=\"uniqueVRange\"> " +
				"<selector xpath=\".//drml:virtual-range\"/> " +
				"<field xpath=\"@name\"/> " +
			  "</unique> " +
			  "<key name=\"keyStyle\"> " +
				"<selector xpath=\".//drml:style\"/> " +
				"<field xpath=\"@name\"/> " +
			  "</key> " +
			  "<keyref name=\"styleRefStyle\" refer=\"drml:keyStyle\"> " +
				"<selector xpath=\".//drml:style\"/> " +
				"<field xpath=\"@base-style\"/> " +
			  "</keyref> " +
			  "<keyref name=\"styleRefRow\" refer=\"drml:keyStyle\"> " +
				"<selector xpath=\".//drml:row\"/> " +
				"<field xpath=\"@style\"/> " +
			  "</keyref> " +
			  "<keyref name=\"styleRefCell\" refer=\"drml:keyStyle\"> " +
				"<selector xpath=\".//drml:cell\"/> " +
				"<field xpath=\"@style\"/> " +
			  "</keyref> " +
			"</element> " +

		    "   <element name=\"Header\" abstract=\"true\"/> " +

		    "   <element name=\"Body\" abstract=\"true\"/> " +

		    "   <element name=\"column\" substitutionGroup=\"drml:Header\"> " +
			  "<complexType> " +
				"<attribute name=\"width\" type=\"drml:positiveDouble\"/> " +
				"<attribute name=\"hidden\" type=\"boolean\"/> " +
				"<attribute name=\"skip\" type=\"positiveInteger\"/> " +
			  "</complexType> " +
			"</element> " +

		    "   <element name=\"defined-name\" substitutionGroup=\"drml:Body\"> " +
			  "<complexType> " +
				"<simpleContent> " +
				  "<extension base=\"string\"> " +
					"<attribute name=\"name\" type=\"string\"/> " +
				  "</extension> " +
				"</simpleContent> " +
			  "</complexType> " +
			"</element> " +

		    "   <element name=\"group\"> " +
			  "<complexType> " +
				"<sequence> " +
				  "<element ref=\"drml:group\" minOccurs=\"0\" maxOccurs=\"1\"/> " +
				  "<element ref=\"drml:virtual-range\" minOccurs=\"0\" maxOccurs=\"unbounded\"/> " +
				"</sequence> " +
				"<attribute name=\"name\" type=\"string\"/> " +
			  "</complexType> " +
			"</element> " +

		    "   <element name=\"groups\"> " +
			  "<complexType> " +
				"<sequence> " +
				  "<element ref=\"drml:group\" minOccurs=\"0\" maxOccurs=\"1\"/> " +
				"</sequence> " +
			  "</complexType> " +
			"</element> " +

		    "   <element name=\"row\" substitutionGroup=\"drml:Body\"> " +
			  "<complexType> " +
				"<sequence> " +
				  "<element ref=\"drml:conditional\" minOccurs=\"0\" maxOccurs=\"unbounded\"/> " +
				  "<element ref=\"drml:cell\" minOccurs=\"0\" maxOccurs=\"unbounded\"/> " +
				"</sequence> " +
				"<attribute name=\"begin-group\" type=\"string\"/> " +
				"<attribute name=\"defined-name\" type=\"string\"/> " +
				"<attribute name=\"group\" type=\"string\"/> " +
				"<attribute name=\"height\" type=\"drml:rowHeight\"/> " +
				"<attribute name=\"height-centimeters\" type=\"drml:positiveDouble\"/> " +
				"<attribute name=\"height-inches\" type=\"drml:positiveDouble\"/> " +
				"<attribute name=\"height-twips\" type=\"drml:positiveDouble\"/> " +
				"<attribute name=\"outline\" type=\"drml:outlineLevel\"/> " +
				"<attribute name=\"collapsed\" type=\"boolean\"/> " +
				"<attribute name=\"skip\" type=\"positiveInteger\"/> " +
				"<attribute name=\"style\" type=\"string\"/> " +
				"<attributeGroup ref=\"drml:uncFormatting\"/> " +
				"<attributeGroup ref=\"drml:coreFormatting\"/> " +
			  "</complexType> " +
			"</element> " +

		    "   <element name=\"style\" substitutionGroup=\"drml:Header\"> " +
			  "<complexType> " +
				"<attribute name=\"name\" type=\"string\"/> " +
				"<attribute name=\"base-style\" type=\"string\"/> " +
				"<attributeGroup ref=\"drml:uncFormatting\"/> " +
				"<attributeGroup ref=\"drml:coreFormatting\"/> " +
			  "</complexType> " +
			"</element> " +

		    "   <element name=\"cell\"> " +
			  "<complexType mixed=\"true\"> " +
				"<choice minOccurs=\"0\" maxOccurs=\"unbounded\"> " +
				  "<element ref=\"drml:conditional\" minOccurs=\"0\" maxOccurs=\"unbounded\"/> " +
				  "<element ref=\"drml:Inline\" minOccurs=\"0\" maxOccurs=\"unbounded\"/> " +
				"</choice> " +
				"<attribute name=\"absolute-defined-name\" type=\"string\"/> " +
				"      <attribute name=\"begin-group\" type=\"string\"/> " +
				"<attribute name=\"defined-name\" type=\"string\"/> " +
				"<attribute name=\"formula\" type=\"string\"/> " +
				"<attribute name=\"group\" type=\"string\"/> " +
				"      <attribute name=\"hlink\" type=\"string\"/> " +
				"<attribute name=\"hlinkType\" type=\"drml:hlinkType\"/> " +
				"<attribute name=\"hlinkTooltip\" type=\"string\"/> " +
				"        <attribute name=\"outline\" type=\"drml:outlineLevel\"/> " +
				"<attribute name=\"collapsed\" type=\"boolean\"/> " +
				"<attribute name=\"merge-horizontal\" type=\"long\"/> " +
				"<attribute name=\"skip\" type=\"positiveInteger\"/> " +
				"<attribute name=\"style\" type=\"string\"/> " +
				"<attribute name=\"type\" type=\"string\"/> " +
				"<attribute name=\"valueFormat\" type=\"string\"/> " +
				"<attribute name=\"virtual-range\" type=\"string\"/> " +
				"<attribute name=\"width\" type=\"long\"/> " +
				"      <attributeGroup ref=\"drml:uncFormatting\"/> " +
				"<attributeGroup ref=\"drml:coreFormatting\"/> " +
			  "</complexType> " +
			"</element> " +

		    "   <element name=\"virtual-range\"> " +
			  "<complexType> " +
				"<attribute name=\"name\" type=\"string\"/> " +
			  "</complexType> " +
			"</element> " +

		    "   <element name=\"conditional\" substitutionGroup=\"drml:Body\"> " +
			  "<complexType> " +
				"<attribute name=\"type\" type=\"string\"/> " +
				"<attribute name=\"op\" type=\"string\"/> " +
				"<attribute name=\"formula\" type=\"string\"/> " +
				"<attribute name=\"value\" type=\"string\"/> " +
				"<attribute name=\"value1\" type=\"string\"/> " +
				"<attribute name=\"value2\" type=\"string\"/> " +
				"<attributeGroup ref=\"drml:coreFormatting\"/> " +
			  "</complexType> " +
			"</element> " +

		    "   <attributeGroup name=\"coreFormatting\"> " +
			  "<attribute name=\"border-bottom\" type=\"drml:border\"/> " +
			  "<attribute name=\"border-left\" type=\"drml:border\"/> " +
			  "<attribute name=\"border-right\" type=\"drml:border\"/> " +
			  "<attribute name=\"border-top\" type=\"drml:border\"/> " +
			  "<attribute name=\"border-color-bottom\" type=\"drml:color\"/> " +
			  "<attribute name=\"border-color-left\" type=\"drml:color\"/> " +
			  "<attribute name=\"border-color-right\" type=\"drml:color\"/> " +
			  "<attribute name=\"border-color-top\" type=\"drml:color\"/> " +
			  "<attribute name=\"font\" type=\"string\"/> " +
			  "<attribute name=\"font-bold\" type=\"boolean\"/> " +
			  "<attribute name=\"font-color\" type=\"drml:color\"/> " +
			  "<attribute name=\"font-italic\" type=\"boolean\"/> " +
			  "<attribute name=\"font-size\" type=\"drml:fontsize\"/> " +
			  "<attribute name=\"font-size-twips\" type=\"double\"/> " +
			  "<attribute name=\"font-strikeout\" type=\"boolean\"/> " +
			  "<attribute name=\"font-underline\" type=\"boolean\"/> " +
			  "<attribute name=\"pattern\" type=\"drml:patternType\"/> " +
			  "<attribute name=\"pattern-bg\" type=\"drml:color\"/> " +
			  "<attribute name=\"pattern-fg\" type=\"drml:color\"/> " +
			"</attributeGroup> " +

		    "   <attributeGroup name=\"uncFormatting\"> " +
			  "<attribute name=\"alignment-horizontal\" type=\"string\"/> " +
			  "<attribute name=\"alignment-vertical\" type=\"string\"/> " +
			  "<attribute name=\"hidden\" type=\"boolean\"/> " +
			  "<attribute name=\"locked\" type=\"boolean\"/>  " + 
			  "<attribute name=\"orientation\" type=\"drml:orientation\"/> " +
			  "<attribute name=\"wrap\" type=\"boolean\"/> " +
			"</attributeGroup> " + 

		    "   <element name=\"Inline\" abstract=\"true\"/> " +

		    "   <element name=\"font\" substitutionGroup=\"drml:Inline\"> " +
			  "<complexType mixed=\"true\"> " +
				"<choice minOccurs=\"0\" maxOccurs=\"unbounded\"> " +
				  "<element ref=\"drml:Inline\" minOccurs=\"0\" maxOccurs=\"unbounded\"/> " +
				"</choice> " +
				"<attribute name=\"face\" type=\"string\"/> " +
				"<attribute name=\"color\" type=\"drml:color\"/> " +
				"<attribute name=\"size\" type=\"drml:fontsize\"/> " +
			  "</complexType> " +
			"</element> " +

		    "   <element name=\"b\" substitutionGroup=\"drml:Inline\"> " +
			  "<complexType mixed=\"true\"> " +
				"<choice minOccurs=\"0\" maxOccurs=\"unbounded\"> " +
				  "<element ref=\"drml:Inline\" minOccurs=\"0\" maxOccurs=\"unbounded\"/> " +
				"</choice> " +
			  "</complexType> " +
			"</element> " +

		    "   <element name=\"i\" substitutionGroup=\"drml:Inline\"> " +
			  "<complexType mixed=\"true\"> " +
				"<choice minOccurs=\"0\" maxOccurs=\"unbounded\"> " +
				  "<element ref=\"drml:Inline\" minOccurs=\"0\" maxOccurs=\"unbounded\"/> " +
				"</choice> " +
			  "</complexType> " +
			"</element> " +

		    "   <element name=\"u\" substitutionGroup=\"drml:Inline\"> " +
			  "<complexType mixed=\"true\"> " +
				"<choice minOccurs=\"0\" maxOccurs=\"unbounded\"> " +
				  "<element ref=\"drml:Inline\" minOccurs=\"0\" maxOccurs=\"unbounded\"/> " +
				"</choice> " +
			  "</complexType> " +
			"</element> " +

			"   <element name=\"s\" substitutionGroup=\"drml:Inline\"> " +
			  "<complexType mixed=\"true\"> " +
				"<choice minOccurs=\"0\" maxOccurs=\"unbounded\"> " +
				  "<element ref=\"drml:Inline\" minOccurs=\"0\" maxOccurs=\"unbounded\"/> " +
				"</choice> " +
			  "</complexType> " +
			"</element> " +

			"   <simpleType name=\"positiveDouble\"> " +
			  "<restriction base=\"double\"> " +
				"<minInclusive value=\"0\"/> " +
			  "</restriction> "	+
			"</simpleType> " +

			"   <simpleType name=\"border\"> " +
			  "<union memberTypes=\"drml:borderAsName drml:borderAsNumber\"/> " +
			"</simpleType> " +

			"   <simpleType name=\"borderAsNumber\"> " +
			  "<restriction base=\"integer\"> " +
				"<minInclusive value=\"0\"/> " +
				"<maxInclusive value=\"13\"/> " +
			  "</restriction> "	+
			"</simpleType> " +

			"   <simpleType name=\"colwidth\"> " +
			  "<restriction base=\"double\"> " +
				"<minInclusive value=\"0\"/> " +
			  "</restriction> " +
			"</simpleType> " +

			"   <simpleType name=\"fontsize\"> " +
			  "<restriction base=\"double\"> " +
				"<minInclusive value=\"1\"/> " +
				"<maxInclusive value=\"409\"/> " +
			  "</restriction> " +
			"</simpleType> " +

			"   <simpleType name=\"color\"> " +
			  "<union memberTypes=\"drml:RGBValue drml:X11Color\"/> " +
			"</simpleType> " +

			"   <simpleType name=\"RGBValue\"> " +
			  "<restriction base=\"string\"> " +
				"<pattern value=\"[0]?[x|X]?[0-9,a-f,A-F]{6}\"/> " +
			  "</restriction> " +
			"</simpleType> " +

			"   <simpleType name=\"rowHeight\"> " +
			  "<union memberTypes=\"drml:positiveDouble drml:rowAuto\"/> " +
			"</simpleType> " +

			"   <simpleType name=\"hlinkType\"> " +
			  "<union memberTypes=\"drml:hlinkTypeAsNumber drml:hlinkTypeAsName\"/> " +
			"</simpleType> " +

			"   <simpleType name=\"hlinkTypeAsNumber\"> " +
			  "<restriction base=\"integer\"> " +
				"<minInclusive value=\"0\"/> " +
				"<maxInclusive value=\"5\"/> " +
			  "</restriction> "	+
			"</simpleType> " +

			"   <simpleType name=\"orientation\"> " +
			  "<restriction base=\"integer\"> " +
				"<minInclusive value=\"-90\"/> " +
				"<maxInclusive value=\"90\"/> " +
			  "</restriction> "	+
			"</simpleType> " +

			"   <simpleType name=\"outlineLevel\"> " +
			  "<restriction base=\"integer\"> " +
				"<minInclusive value=\"0\"/> " +
				"<maxInclusive value=\"7\"/> " +
			  "</restriction> "	+
			"</simpleType> " +

			"   <simpleType name=\"patternType\"> " +
			  "<union memberTypes=\"drml:patternTypeAsNumber drml:patternTypeAsName\"/> " +
			"</simpleType> " +

			"   <simpleType name=\"patternTypeAsNumber\"> " +
			  "<restriction base=\"integer\"> " +
				"<minInclusive value=\"1\"/> " +
				"<maxInclusive value=\"18\"/> " +
			  "</restriction> "	+
			"</simpleType> " +

			"      <simpleType name=\"borderAsName\"> " +
			  "<restriction base=\"string\"> " +
				"<pattern value=\"[Nn][Oo][Nn][Ee]\"/> " +
				"<pattern value=\"[Cc][Oo][Nn][Tt][Ii][Nn][Uu][Oo][Uu][Ss][1-3]?\"/> " + 	   
				"<pattern value=\"[Dd][Aa][Ss][Hh]\"/> " +
				"<pattern value=\"[Dd][Oo][Tt]\"/> " +
				"<pattern value=\"[Dd][Oo][Uu][Bb][Ll][Ee]\"/> " +
			  "</restriction> " +
			"</simpleType> " +

			"   <simpleType name=\"hlinkTypeAsName\"> " +
			  "<restriction base=\"string\"> " +
				"<pattern value=\"[Aa][Bb][Ss][Oo][Ll][Uu][Tt][Ee][Uu][Rr][Ll]\"/> " +
				"<pattern value=\"[Rr][Ee][Ll][Aa][Tt][Ii][Vv][Ee][Uu][Rr][Ll]\"/> " +
				"<pattern value=\"[Aa][Bb][Ss][Oo][Ll][Uu][Tt][Ee][Ff][Ii][Ll][Ee][Pp][Aa][Tt][Hh]\"/> " +
				"<pattern value=\"[Rr][Ee][Ll][Aa][Tt][Ii][Vv][Ee][Ff][Ii][Ll][Ee][Pp][Aa][Tt][Hh]\"/> " +
				"<pattern value=\"[Nn][Ee][Tt][Ww][Oo][Rr][Kk][Ff][Ii][Ll][Ee][Pp][Aa][Tt][Hh]\"/> " +
				"<pattern value=\"[Ii][Nn][Tt][Rr][Aa][Dd][Oo][Cc][Uu][Mm][Ee][Nn][Tt]\"/> " +
			  "</restriction> " +
			"</simpleType> " +

			"   <simpleType name=\"patternTypeAsName\"> " +
			  "<restriction base=\"string\"> " +
				"<pattern value=\"[Nn][Oo][Nn][Ee]\"/> " +
				"<pattern value=\"[Ss][Oo][Ll][Ii][Dd]\"/> " +
				"<pattern value=\"[Gg][Rr][Aa][Yy](0625|125|25|50|75)\"/> " +
				"<pattern value=\"([Tt][Hh][Ii][Nn])?([Hh][Oo][Rr][Zz]|[Vv][Ee][Rr][Tt])[Ss][Tt][Rr][Ii][Pp][Ee]\"/> " +
				"<pattern value=\"([Tt][Hh][Ii][Nn])?([Rr][Ee][Vv][Ee][Rr][Ss][Ee])?[Dd][Ii][Aa][Gg][Ss][Tt][Rr][Ii][Pp][Ee]\"/> " +
				"<pattern value=\"([Tt][Hh][Ii][Nn]|[Tt][Hh][Ii][Cc][Kk])?[Dd][Ii][Aa][Gg][Cc][Rr][Oo][Ss][Ss]\"/> " +
				"<pattern value=\"[Tt][Hh][Ii][Nn][Hh][Oo][Rr][Zz][Cc][Rr][Oo][Ss][Ss]\"/> " +
			 "</restriction> " +
			"</simpleType> " +

			"   <simpleType name=\"rowAuto\"> " +
			  "<restriction base=\"string\"> " +
				"<pattern value=\"[Aa][Uu][Tt][Oo]\"/> " +
			  "</restriction> " +
			"</simpleType> " +

			"   <simpleType name=\"X11Color\"> " +
			  "<restriction base=\"string\"> " +
				"<pattern value=\"[Aa][Ll][Ii][Cc][Ee][Bb][Ll][Uu][Ee]\"/> " +
				"<pattern value=\"[Aa][Nn][Tt][Ii][Qq][Uu][Ee][Ww][Hh][Ii][Tt][Ee]\"/> " +
				"<pattern value=\"[Aa][Qq][Uu][Aa]\"/> " +
				"<pattern value=\"[Aa][Qq][Uu][Aa][Mm][Aa][Rr][Ii][Nn][Ee]\"/> " +
				"<pattern value=\"[Aa][Zz][Uu][Rr][Ee]\"/> " +
				"<pattern value=\"[Bb][Ee][Ii][Gg][Ee]\"/> " +
				"<pattern value=\"[Bb][Ii][Ss][Qq][Uu][Ee]\"/> " +
				"<pattern value=\"[Bb][Ll][Aa][Cc][Kk]\"/> " +
				"<pattern value=\"[Bb][Ll][Aa][Nn][Cc][Hh][Ee][Dd][Aa][Ll][Mm][Oo][Nn][Dd]\"/> " +
				"<pattern value=\"[Bb][Ll][Uu][Ee]\"/> " +
				"<pattern value=\"[Bb][Ll][Uu][Ee][Vv][Ii][Oo][Ll][Ee][Tt]\"/> " +
				"<pattern value=\"[Bb][Rr][Oo][Ww][Nn]\"/> " +
				"<pattern value=\"[Bb][Uu][Rr][Ll][Yy][Ww][Oo][Oo][Dd]\"/> " +
				"<pattern value=\"[Cc][Aa][Dd][Ee][Tt][Bb][Ll][Uu][Ee]\"/> " +
				"<pattern value=\"[Cc][Hh][Aa][Rr][Tt][Rr][Ee][Uu][Ss][Ee]\"/> " +
				"<pattern value=\"[Cc][Hh][Oo][Cc][Oo][Ll][Aa][Tt][Ee]\"/> " +
				"<pattern value=\"[Cc][Oo][Rr][Aa][Ll]\"/> " +
				"<pattern value=\"[Cc][Oo][Rr][Nn][Ff][Ll][Oo][Ww][Ee][Rr][Bb][Ll][Uu][Ee]\"/> " +
				"<pattern value=\"[Cc][Oo][Rr][Nn][Ss][Ii][Ll][Kk]\"/> " +
				"<pattern value=\"[Cc][Rr][Ii][Mm][Ss][Oo][Nn]\"/> " +
				"<pattern value=\"[Cc][Yy][Aa][Nn]\"/> " +
				"<pattern value=\"[Dd][Aa][Rr][Kk][Bb][Ll][Uu][Ee]\"/> " +
				"<pattern value=\"[Dd][Aa][Rr][Kk][Cc][Yy][Aa][Nn]\"/> " +
				"<pattern value=\"[Dd][Aa][Rr][Kk][Gg][Oo][Ll][Dd][Ee][Nn][Rr][Oo][Dd]\"/> " +
				"<pattern value=\"[Dd][Aa][Rr][Kk][Gg][Rr][Aa][Yy]\"/> " +
				"<pattern value=\"[Dd][Aa][Rr][Kk][Gg][Rr][Ee][Ee][Nn]\"/> " +
				"<pattern value=\"[Dd][Aa][Rr][Kk][Kk][Hh][Aa][Kk][Ii]\"/> " +
				"<pattern value=\"[Dd][Aa][Rr][Kk][Mm][Aa][Gg][Ee][Nn][Tt][Aa]\"/> " +
				"<pattern value=\"[Dd][Aa][Rr][Kk][Oo][Ll][Ii][Vv][Ee][Gg][Rr][Ee][Ee][Nn]\"/> " +
				"<pattern value=\"[Dd][Aa][Rr][Kk][Oo][Rr][Aa][Nn][Gg][Ee]\"/> " +
				"<pattern value=\"[Dd][Aa][Rr][Kk][Oo][Rr][Cc][Hh][Ii][Dd]\"/> " +
				"<pattern value=\"[Dd][Aa][Rr][Kk][Rr][Ee][Dd]\"/> " +
				"<pattern value=\"[Dd][Aa][Rr][Kk][Ss][Aa][Ll][Mm][Oo][Nn]\"/> " +
				"<pattern value=\"[Dd][Aa][Rr][Kk][Ss][Ee][Aa][Gg][Rr][Ee][Ee][Nn]\"/> " +
				"<pattern value=\"[Dd][Aa][Rr][Kk][Ss][Ll][Aa][Tt][Ee][Bb][Ll][Uu][Ee]\"/> " +
				"<pattern value=\"[Dd][Aa][Rr][Kk][Ss][Ll][Aa][Tt][Ee][Gg][Rr][Aa][Yy]\"/> " +
				"<pattern value=\"[Dd][Aa][Rr][Kk][Tt][Uu][Rr][Qq][Uu][Oo][Ii][Ss][Ee]\"/> " +
				"<pattern value=\"[Dd][Aa][Rr][Kk][Vv][Ii][Oo][Ll][Ee][Tt]\"/> " +
				"<pattern value=\"[Dd][Ee][Ee][Pp][Pp][Ii][Nn][Kk]\"/> " +
				"<pattern value=\"[Dd][Ee][Ee][Pp][Ss][Kk][Yy][Bb][Ll][Uu][Ee]\"/> " +
				"<pattern value=\"[Dd][Ii][Mm][Gg][Rr][Aa][Yy]\"/> " +
				"<pattern value=\"[Dd][Oo][Dd][Gg][Ee][Rr][Bb][Ll][Uu][Ee]\"/> " +
				"<pattern value=\"[Ff][Ii][Rr][Ee][Bb][Rr][Ii][Cc][Kk]\"/> " +
				"<pattern value=\"[Ff][Ll][Oo][Rr][Aa][Ll][Ww][Hh][Ii][Tt][Ee]\"/> " +
				"<pattern value=\"[Ff][Oo][Rr][Ee][Ss][Tt][Gg][Rr][Ee][Ee][Nn]\"/> " +
				"<pattern value=\"[Ff][Uu][Cc][Hh][Ss][Ii][Aa]\"/> " +
				"<pattern value=\"[Gg][Aa][Ii][Nn][Ss][Bb][Oo][Rr][Oo]\"/> " +
				"<pattern value=\"[Gg][Hh][Oo][Ss][Tt][Ww][Hh][Ii][Tt][Ee]\"/> " +
				"<pattern value=\"[Gg][Oo][Ll][Dd]\"/> " +
				"<pattern value=\"[Gg][Oo][Ll][Dd][Ee][Nn][Rr][Oo][Dd]\"/> " +
				"<pattern value=\"[Gg][Rr][Aa][Yy]\"/> " +
				"<pattern value=\"[Gg][Rr][Ee][Ee][Nn]\"/> " +
				"<pattern value=\"[Gg][Rr][Ee][Ee][Nn][Yy][Ee][Ll][Ll][Oo][Ww]\"/> " +
				"<pattern value=\"[Hh][Oo][Nn][Ee][Yy][Dd][Ee][Ww]\"/> " +
				"<pattern value=\"[Hh][Oo][Tt][Pp][Ii][Nn][Kk]\"/> " +
				"<pattern value=\"[Ii][Nn][Dd][Ii][Aa][Nn][Rr][Ee][Dd]\"/> " +
				"<pattern value=\"[Ii][Nn][Dd][Ii][Gg][Oo]\"/> " +
				"<pattern value=\"[Ii][Vv][Oo][Rr][Yy]\"/> " +
				"<pattern value=\"[Kk][Hh][Aa][Kk][Ii]\"/> " +
				"<pattern value=\"[Ll][Aa][Vv][Ee][Nn][Dd][Ee][Rr]\"/> " +
				"<pattern value=\"[Ll][Aa][Vv][Ee][Nn][Dd][Ee][Rr][Bb][Ll][Uu][Ss][Hh]\"/> " +
				"<pattern value=\"[Ll][Aa][Ww][Nn][Gg][Rr][Ee][Ee][Nn]\"/> " +
				"<pattern value=\"[Ll][Ee][Mm][Oo][Nn][Cc][Hh][Ii][Ff][Ff][Oo][Nn]\"/> " +
				"<pattern value=\"[Ll][Ii][Gg][Hh][Tt][Bb][Ll][Uu][Ee]\"/> " +
				"<pattern value=\"[Ll][Ii][Gg][Hh][Tt][Cc][Oo][Rr][Aa][Ll]\"/> " +
				"<pattern value=\"[Ll][Ii][Gg][Hh][Tt][Cc][Yy][Aa][Nn]\"/> " +
				"<pattern value=\"[Ll][Ii][Gg][Hh][Tt][Gg][Oo][Ll][Dd][Ee][Nn][Rr][Oo][Dd][Yy][Ee][Ll][Ll][Oo][Ww]\"/> " +
				"<pattern value=\"[Ll][Ii][Gg][Hh][Tt][Gg][Rr][Ee][Ee][Nn]\"/> " +
				"<pattern value=\"[Ll][Ii][Gg][Hh][Tt][Gg][Rr][Ee][Yy]\"/> " +
				"<pattern value=\"[Ll][Ii][Gg][Hh][Tt][Pp][Ii][Nn][Kk]\"/> " +
				"<pattern value=\"[Ll][Ii][Gg][Hh][Tt][Ss][Aa][Ll][Mm][Oo][Nn]\"/> " +
				"<pattern value=\"[Ll][Ii][Gg][Hh][Tt][Ss][Ee][Aa][Gg][Rr][Ee][Ee][Nn]\"/> " +
				"<pattern value=\"[Ll][Ii][Gg][Hh][Tt][Ss][Kk][Yy][Bb][Ll][Uu][Ee]\"/> " +
				"<pattern value=\"[Ll][Ii][Gg][Hh][Tt][Ss][Ll][Aa][Tt][Ee][Gg][Rr][Aa][Yy]\"/> " +
				"<pattern value=\"[Ll][Ii][Gg][Hh][Tt][Ss][Tt][Ee][Ee][Ll][Bb][Ll][Uu][Ee]\"/> " +
				"<pattern value=\"[Ll][Ii][Gg][Hh][Tt][Yy][Ee][Ll][Ll][Oo][Ww]\"/> " +
				"<pattern value=\"[Ll][Ii][Mm][Ee]\"/> " +
				"<pattern value=\"[Ll][Ii][Mm][Ee][Gg][Rr][Ee][Ee][Nn]\"/> " + 
				"<pattern value=\"[Ll][Ii][Nn][Ee][Nn]\"/> " +
				"<pattern value=\"[Mm][Aa][Gg][Ee][Nn][Tt][Aa]\"/> " +
				"<pattern value=\"[Mm][Aa][Rr][Oo][Oo][Nn]\"/> " +
				"<pattern value=\"[Mm][Ee][Dd][Ii][Uu][Mm][Aa][Qq][Uu][Aa][Mm][Aa][Rr][Ii][Nn][Ee]\"/> " +
				"<pattern value=\"[Mm][Ee][Dd][Ii][Uu][Mm][Bb][Ll][Uu][Ee]\"/> " +
				"<pattern value=\"[Mm][Ee][Dd][Ii][Uu][Mm][Oo][Rr][Cc][Hh][Ii][Dd]\"/> " +
				"<pattern value=\"[Mm][Ee][Dd][Ii][Uu][Mm][Pp][Uu][Rr][Pp][Ll][Ee]\"/> " +
				"<pattern value=\"[Mm][Ee][Dd][Ii][Uu][Mm][Ss][Ee][Aa][Gg][Rr][Ee][Ee][Nn]\"/> " +
				"<pattern value=\"[Mm][Ee][Dd][Ii][Uu][Mm][Ss][Ll][Aa][Tt][Ee][Bb][Ll][Uu][Ee]\"/> " +
				"<pattern value=\"[Mm][Ee][Dd][Ii][Uu][Mm][Ss][Pp][Rr][Ii][Nn][Gg][Gg][Rr][Ee][Ee][Nn]\"/> " +
				"<pattern value=\"[Mm][Ee][Dd][Ii][Uu][Mm][Tt][Uu][Rr][Qq][Uu][Oo][Ii][Ss][Ee]\"/> " +
				"<pattern value=\"[Mm][Ee][Dd][Ii][Uu][Mm][Vv][Ii][Oo][Ll][Ee][Tt][Rr][Ee][Dd]\"/> " +
				"<pattern value=\"[Mm][Ii][Dd][Nn][Ii][Gg][Hh][Tt][Bb][Ll][Uu][Ee]\"/> " +
				"<pattern value=\"[Mm][Ii][Nn][Tt][Cc][Rr][Ee][Aa][Mm]\"/> " +
				"<pattern value=\"[Mm][Ii][Ss][Tt][Yy][Rr][Oo][Ss][Ee]\"/> " +
				"<pattern value=\"[Mm][Oo][Cc][Cc][Aa][Ss][Ii][Nn]\"/> " +
				"<pattern value=\"[Nn][Aa][Vv][Aa][Jj][Oo][Ww][Hh][Ii][Tt][Ee]\"/> " +
				"<pattern value=\"[Nn][Aa][Vv][Yy]\"/> " +
				"<pattern value=\"[Oo][Ll][Dd][Ll][Aa][Cc][Ee]\"/> " +
				"<pattern value=\"[Oo][Ll][Ii][Vv][Ee]\"/> " +
				"<pattern value=\"[Oo][Ll][Ii][Vv][Ee][Dd][Rr][Aa][Bb]\"/> " +
				"<pattern value=\"[Oo][Rr][Aa][Nn][Gg][Ee]\"/> " +
				"<pattern value=\"[Oo][Rr][Aa][Nn][Gg][Ee][Rr][Ee][Dd]\"/> " +
				"<pattern value=\"[Oo][Rr][Cc][Hh][Ii][Dd]\"/> " +
				"<pattern value=\"[Pp][Aa][Ll][Ee][Gg][Oo][Ll][Dd][Ee][Nn][Rr][Oo][Dd]\"/> " +
				"<pattern value=\"[Pp][Aa][Ll][Ee][Gg][Rr][Ee][Ee][Nn]\"/> " +
				"<pattern value=\"[Pp][Aa][Ll][Ee][Tt][Uu][Rr][Qq][Uu][Oo][Ii][Ss][Ee]\"/> " +
				"<pattern value=\"[Pp][Aa][Ll][Ee][Vv][Ii][Oo][Ll][Ee][Tt][Rr][Ee][Dd]\"/> " +
				"<pattern value=\"[Pp][Aa][Pp][Aa][Yy][Aa][Ww][Hh][Ii][Pp]\"/> " +
				"<pattern value=\"[Pp][Ee][Aa][Cc][Hh][Pp][Uu][Ff][Ff]\"/> " +
				"<pattern value=\"[Pp][Ee][Rr][Uu]\"/> " +
				"<pattern value=\"[Pp][Ii][Nn][Kk]\"/> " +
				"<pattern value=\"[Pp][Ll][Uu][Mm]\"/> " + 
				"<pattern value=\"[Pp][Oo][Ww][Dd][Ee][Rr][Bb][Ll][Uu][Ee]\"/> " +
				"<pattern value=\"[Pp][Uu][Rr][Pp][Ll][Ee]\"/> " +
				"<pattern value=\"[Rr][Ee][Dd]\"/> " +
				"<pattern value=\"[Rr][Oo][Ss][Yy][Bb][Rr][Oo][Ww][Nn]\"/> " +
				"<pattern value=\"[Rr][Oo][Yy][Aa][Ll][Bb][Ll][Uu][Ee]\"/> " +
				"<pattern value=\"[Ss][Aa][Dd][Dd][Ll][Ee][Bb][Rr][Oo][Ww][Nn]\"/> " +
				"<pattern value=\"[Ss][Aa][Ll][Mm][Oo][Nn]\"/> " +
				"<pattern value=\"[Ss][Aa][Nn][Dd][Yy][Bb][Rr][Oo][Ww][Nn]\"/> " +
				"<pattern value=\"[Ss][Ee][Aa][Gg][Rr][Ee][Ee][Nn]\"/> " +
				"<pattern value=\"[Ss][Ee][Aa][Ss][Hh][Ee][Ll][Ll]\"/> " +
				"<pattern value=\"[Ss][Ii][Ee][Nn][Nn][Aa]\"/> " +
				"<pattern value=\"[Ss][Ii][Ll][Vv][Ee][Rr]\"/> " +
				"<pattern value=\"[Ss][Kk][Yy][Bb][Ll][Uu][Ee]\"/> " +
				"<pattern value=\"[Ss][Ll][Aa][Tt][Ee][Bb][Ll][Uu][Ee]\"/> " +
				"<pattern value=\"[Ss][Ll][Aa][Tt][Ee][Gg][Rr][Aa][Yy]\"/> " +
				"<pattern value=\"[Ss][Nn][Oo][Ww]\"/> " +
				"<pattern value=\"[Ss][Pp][Rr][Ii][Nn][Gg][Gg][Rr][Ee][Ee][Nn]\"/> " +
				"<pattern value=\"[Ss][Tt][Ee][Ee][Ll][Bb][Ll][Uu][Ee]\"/> " +
				"<pattern value=\"[Tt][Aa][Nn]\"/> " + 
				"<pattern value=\"[Tt][Ee][Aa][Ll]\"/> " +
				"<pattern value=\"[Tt][Hh][Ii][Ss][Tt][Ll][Ee]\"/> " +
				"<pattern value=\"[Tt][Oo][Mm][Aa][Tt][Oo]\"/> " +
				"<pattern value=\"[Tt][Uu][Rr][Qq][Uu][Oo][Ii][Ss][Ee]\"/> " +
				"<pattern value=\"[Vv][Ii][Oo][Ll][Ee][Tt]\"/> " +
				"<pattern value=\"[Ww][Hh][Ee][Aa][Tt]\"/> " +
				"<pattern value=\"[Ww][Hh][Ii][Tt][Ee]\"/> " +
				"<pattern value=\"[Ww][Hh][Ii][Tt][Ee][Ss][Mm][Oo][Kk][Ee]\"/> " +
				"<pattern value=\"[Yy][Ee][Ll][Ll][Oo][Ww]\"/> " +
				"<pattern value=\"[Yy][Ee][Ll][Ll][Oo][Ww][Gg][Rr][Ee][Ee][Nn]\"/> " +
			  "</restriction> " +
			"</simpleType> " +
		  "   </schema>";

  	/**
  	 * Returns the schema text with no work per call. Each call yields the same String object from
  	 * the static constant, and since Java strings are immutable, no caller can change what later
  	 * callers receive. The text is one complete document that opens with an XML declaration and
  	 * closes with the schema end tag, so it can be handed whole to a schema-aware parser. The
  	 * spaces left between the concatenated pieces sit only between tags, where they carry no
  	 * meaning for the schema.
  	 */
  	public String getSchema(){
  		// Value checks carried by the returned text, traced on samples: font-size 12 passes
  		// fontsize (1 to 409) while 410 fails. A row height of AUTO or auto matches rowAuto and
  		// 12.5 passes positiveDouble, but -1 fails both union members. Border accepts 0 to 13 or a
  		// case-insensitive name such as Continuous2, so 14 fails. Outline must lie in 0 to 7 and
  		// orientation in -90 to 90. Pattern takes 1 to 18 or names like Gray125, and hlinkType
  		// takes 0 to 5 or names like RelativeUrl.
  		return m_strSchema;
  	}

}
