package oracle.dbtools.raptor.utils;

// #########################################
// Example ansi.json
// {
// "highlights" : 
// 	 [
// 	{ "type" :  "startWith", "test" : "3.", "color" : "white" },
// 	{ "type" :  "startWith", "test" : "debug", "color" : "blue" },
// 	{ "type" :  "startWith", "test" : "info", "color" : "green" },
// 	{ "type" :  "startWith", "test" : "warning", "color" : "yellow" },
//  	{ "type" :  "startWith", "test" : "22.", "color" : "red" },
//  	{ "type" :  "startWith", "test" : "18.", "color" : "yellow" },
//  	{ "type" :  "contains", "test" : "-", "color" : "bold" }, 
//  	{ "type" :  "startWith", "test" : "-", "color" : "bold" }, 
//  	{ "type" :  "regex", "test" : "230111:*", "color" : "cyan" }, 
//         { "type" :  "exact", "test" : "banner", "color" : "white" },
//         { "type" :  "contains", "test" : "status", "color" : "green" },
//         { "type" :  "contains", "test" : "version", "color" : "green" },
//  	{ "type" :  "contains", "test" : "OS", "color" : "green" }
// 	 ]
// }
// ############################################

public class ValueComparator  {
    protected String type;
    protected String test; 
    protected String color;
    
    String getType() {
        return type != null ? type:"";
    }

    String getColor() {
        return color != null ? color:"";
    }
    String getTest() {
        return test != null ? test:"";
    }
}
