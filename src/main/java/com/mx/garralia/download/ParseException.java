/*
 * Unchecked exception that carries the response text that failed to parse.
 */
package com.mx.garralia.download;

public class ParseException extends RuntimeException{

    public String response;
    
    ParseException(String response) {
        this.response = response;
    }
}
