/*
 * Fetches the text at a URL given at construction and returns it as a string, or null when nothing
 * readable arrives.
 */
package utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Talker {
    String myurl;

    public Talker(String myurl){

        this.myurl = myurl;
    } 

    /**
     * The content comes from URL.getContent, whose type depends on the installed content handlers:
     * a String is returned as is, a stream or reader is read as text, and any other type is logged
     * and yields null.
     */
    public String getFile() throws MalformedURLException, IOException{
        String ret = null;
        URL url = new URL(myurl);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        // setFollowRedirects is static, so it changes the default for every HttpURLConnection
        // created afterwards.
        HttpURLConnection.setFollowRedirects(true);
        connection.getConnectTimeout();
        connection.setConnectTimeout(30000);
        connection.getHeaderFields();
        Object content = url.getContent();
        if (content instanceof String){
            ret = (String)content;
        }
        else if (content instanceof InputStream || content instanceof Reader){

            BufferedReader in;
            if (content instanceof InputStream) {
                in = new BufferedReader(new InputStreamReader((InputStream)content));
            } else if (content instanceof BufferedReader) {
                in = (BufferedReader)content;
            } else {
                in = new BufferedReader((Reader)content);
            }
            int BUF_SIZE = 10000;
            char[] data = new char[BUF_SIZE];
            int index;
            // At most 10000 characters are kept, so longer content is cut at that length; empty
            // content logs a message and returns null.
            for (index = 0; index != BUF_SIZE; ++index) {
                int ch = in.read();
                if (ch == -1) {
                    break;
                }
                data[index] = (char)ch;
            }
            if (index == 0) {
                System.out.println("Couldn't get any data from " + myurl);
            } else  {
                ret = new String(data, 0, index);
            }
            in.close();
            return ret;
        }
        else {
            System.out.println("Loaded data of type " + content.getClass().getName() +
            " from "+myurl);

        }

        return ret;

    }
}
