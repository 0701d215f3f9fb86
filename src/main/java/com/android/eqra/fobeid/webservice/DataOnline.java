/*
 * Downloads page images, page JSON text, ETag headers and per-page and shared model files over
 * HTTP, returning each as a Bitmap, String or byte array. Each public getter builds a URL, either
 * from SysConstants or from a fixed address with the page number inserted, and hands it to one of
 * four private helpers: downloadImage, downloadJson, downloadBinary or getEtagJSON. Each helper
 * gets a freshly built Retrofit from getMyRetrofit and runs a blocking GET through
 * FileDownloadClient's dynamic-URL method. It then decodes the body, or reads a header. Every
 * failure path, including a blank URL or a non-2xx status, ends in a null return rather than an
 * exception.
 */
package com.android.eqra.fobeid.webservice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.eqra.fobeid.utility.SysConstants;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * Class that contains methods to download data from internet
 * Used Retrofit to get all the resources
 */
public class DataOnline {
    
    // Retrofit is used for all downloads; the URLConnection methods are not used
    private Retrofit retrofit;
    
    //download the background image for the selected page
    public Bitmap getBackground(int pageNo) {
        // Returns the decoded page image, or null when the request fails, the status is not 2xx or
        // the bytes cannot be decoded.
        return downloadImage(SysConstants.PAGE_JPG_URL(pageNo));
    }
    
    //get the json file of the selected page
    public String getPageJSON(int pageNo) {
        return downloadJson(SysConstants.PAGE_JSON_URL(pageNo));
    }

    /**
     * Requests the same URL as getPageJSON but keeps only the ETag response header, so the result
     * is null when the request fails or the header is absent.
     */
    public String getEtagPageJSON(int pageNo) {
        return getEtagJSON(SysConstants.PAGE_JSON_URL(pageNo));
    }

    /**
     * Fixed addresses with no page number; the result is the whole response body as UTF-8 text, or
     * null on failure.
     */
    public String getPagesList() {
        return downloadJson("https://s3.amazonaws.com/qurandata/PagesFull.json");
    }

    public String getMeaninigList() {
        return downloadJson("https://s3.amazonaws.com/qurandata/meaning/meanings.json");
    }

    public String getTafseerList() {
        return downloadJson("https://s3.amazonaws.com/qurandata/tafseer/%D8%A7%D9%84%D8%AA%D9%81%D8%B3%D9%8A%D8%B1+%D8%A7%D9%84%D9%85%D9%8A%D8%B3%D8%B1.json");
    }

    /**
     * The page number becomes a path segment, so page 5 requests ".../DicPages/5/an4.dic"; the
     * file is read as text through downloadJson, which only decodes UTF-8 and does not parse JSON.
     */
    public String getDic(int pageNo) {
        return downloadJson("https://s3-us-west-2.amazonaws.com/ar-model/v1/DicPages/" + pageNo + "/an4.dic");
    }

    /**
     * Page 12 requests ".../LMPages/12.DMP"; the bytes come back unchanged, or null if fewer or
     * more bytes arrive than the Content-Length announced.
     */
    public byte[] getDMP(int pageNo) {
        return downloadBinary("https://s3-us-west-2.amazonaws.com/ar-model/v1/LMPages/" + pageNo + ".DMP");
    }

    public byte[] getBIN(int pageNo) {
        return downloadBinary("https://s3-us-west-2.amazonaws.com/ar-model/v1/LMPages/" + pageNo + ".bin");
    }

    /**
     * The means, transition_matrices and variances files come back as raw bytes, while noisedict
     * is read as UTF-8 text.
     */
    public byte[] getMeans() {
        return downloadBinary("https://s3-us-west-2.amazonaws.com/ar-model/v2/HMM/means");
    }

    public String getNoiseDict() {
        return downloadJson("https://s3-us-west-2.amazonaws.com/ar-model/v2/HMM/noisedict");
    }

    public byte[] getTransitionMatrices() {
        return downloadBinary("https://s3-us-west-2.amazonaws.com/ar-model/v2/HMM/transition_matrices");
    }

    public byte[] getVariances() {
        return downloadBinary("https://s3-us-west-2.amazonaws.com/ar-model/v2/HMM/variances");
    }
    /**
     * Both take a complete URL and return its bytes through downloadBinary, with the same
     * null-on-failure rules.
     */
    public byte[] getUrl(String url){return downloadBinary(url);}
    public byte[] getBinary(String url){return downloadBinary(url);}
    //URLConnection download methods
    private Bitmap downloadImageURLConnection(String urlEncoder) {
        Bitmap bitmap = null;
        InputStream in = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes the image at full resolution; values above 1 would shrink
        // each dimension by that factor.
        options.inSampleSize = 1;
        try {
            Log.e("urlEncoder", urlEncoder);
            URL url = new URL(urlEncoder);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(SysConstants.TIMEOUT_SHORT_CONNECTION);
            connection.setReadTimeout(SysConstants.TIMEOUT_SHORT_CONNECTION);
            in = connection.getInputStream();
            // decodeStream returns null when the bytes are not a decodable image, so a null result
            // can come from a successful request.
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            Log.e("IOException", e.toString());
        } catch (NullPointerException e) {
            Log.e("NullPointerException", "" + e.toString());
        }
        return null;
    }
    private String downloadJsonURLConnection(String urlEncoder) {
        String result = null;
        try {
            Log.e("downloadJson", "urlEncoder: " + urlEncoder);
            URL url = new URL(urlEncoder);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(SysConstants.TIMEOUT_SHORT_CONNECTION);
            connection.setReadTimeout(SysConstants.TIMEOUT_SHORT_CONNECTION);
            // The body is decoded as UTF-8 whatever charset the server declares.
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            char[] charBuffer = new char[SysConstants.CHAR_ARRAY_LENGTH];
            int rc = 0;
            StringBuffer buff = new StringBuffer();
            // read returns -1 at end of stream, which ends the loop; each chunk holds at most
            // CHAR_ARRAY_LENGTH characters.
            while ((rc = br.read(charBuffer)) > 0) {
                buff.append(charBuffer, 0, rc);
            }
            result = buff.toString();
            br.close();
            return result;
        } catch (MalformedURLException e) {
            Log.e("MalformedURLException", e.toString());
        } catch (IOException e) {
            Log.e("IOException", e.toString());
        } catch (NullPointerException e) {
            Log.e("NullPointerException", "" + e.toString());
        } catch (OutOfMemoryError e) {
            Log.e("OutOfMemoryError", "" + e.toString());
        }
        return null;
    }
    private byte[] downloadBinaryURLConnection(String urlEncoder) {
        byte imageData[] = null;
        Log.e("downloadBinary", "urlEncoder: " + urlEncoder);
        try {

            URL url = new URL(urlEncoder);
            URLConnection urlConnection = url.openConnection();
            // getContentType forces the connection to open and the headers to arrive; its value is
            // discarded, and getContentLength then reads the header, giving -1 when it is absent.
            urlConnection.getContentType();
            int contentLength = urlConnection.getContentLength();
            InputStream raw = urlConnection.getInputStream();
            InputStream in = new BufferedInputStream(raw);
            imageData = readBody(in, contentLength);
            in.close();

            // readBody returns null when the byte count differs from the announced length; the
            // thrown IOException is caught below and turned into a null return.
            if (imageData == null) {
                throw new IOException("Expected " + contentLength + " bytes");

            }


        } catch (Exception e) {
            imageData = null;
        }
        return imageData;
    }
    private String getEtagJSONURLConnection(String urlEncoder) {
        String downloadFileName = null;
        try {
            Log.e("getEtagJSON: urlEncoder", urlEncoder);
            URL url = new URL(urlEncoder);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(SysConstants.TIMEOUT_SHORT_CONNECTION);
            connection.setReadTimeout(SysConstants.TIMEOUT_SHORT_CONNECTION);
            // getHeaderField opens the connection and reads the response headers without reading
            // the body.
            downloadFileName/*this is not filename it is Etag*/ = connection.getHeaderField("ETag");
        } catch (MalformedURLException e) {
            Log.e("MalformedURLException", e.toString());
        } catch (IOException e) {
            Log.e("IOException", e.toString());
        } catch (NullPointerException e) {
            Log.e("NullPointerException", "" + e.toString());
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("Err", "ArrayIndexOutOfBoundsException" + e.toString());
        }

        return downloadFileName;
    }

    //Retrofit Syncronous download methods
    private Bitmap downloadImage(String fileUrl) {
        Bitmap bitmap = null;
        InputStream in = null;
        // A null, empty or whitespace-only URL returns null before any client is built.
        if (fileUrl == null || fileUrl.trim().equals("")) {
            return null;
        }
        try {

            FileDownloadClient downloadClient = getMyRetrofit().create(FileDownloadClient.class);
            // An absolute URL passed to the @Url parameter replaces the base URL completely; only
            // a relative value would be resolved against the base.
            Call<ResponseBody> call = downloadClient.downloadFileWithDynamicUrlSync(fileUrl);
            // execute blocks the calling thread until the response headers arrive or the 30-second
            // timeouts set in getMyRetrofit expire.
            Response<ResponseBody> response = call.execute();

            // isSuccessful is true only for status codes 200 to 299; redirects are already
            // followed by OkHttp before this point.
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                in = responseBody.byteStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;

                Log.e("urlEncoder", fileUrl);

                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
                return bitmap;
            } else {
                return null;
            }
        } catch (MalformedURLException e) {
            Log.e("MalformedURLException", e.toString());
        } catch (IOException e) {
            Log.e("IOException", e.toString());
        } catch (NullPointerException e) {
            Log.e("NullPointerException", "" + e.toString());
        } catch (OutOfMemoryError e) {
            Log.e("OutOfMemoryError", "" + e.toString());
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("Err", "ArrayIndexOutOfBoundsException" + e.toString());
        } catch (Exception e) {
            Log.e("Err", "Exception" + e.toString());
        }
        return null;
    }
    private String downloadJson(String fileUrl) {

        String result = null;
        InputStream in = null;


        if (fileUrl == null || fileUrl.trim().equals("")) {
            return null;
        }
        try {

            FileDownloadClient downloadClient = getMyRetrofit().create(FileDownloadClient.class);
            Call<ResponseBody> call = downloadClient.downloadFileWithDynamicUrlSync(fileUrl);
            Response<ResponseBody> response = call.execute();

            if (response.isSuccessful()) {

                ResponseBody responseBody = response.body();
                in = responseBody.byteStream();

                // Same chunked UTF-8 read as the URLConnection variant, applied to the Retrofit
                // response stream.
                BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                char[] charBuffer = new char[SysConstants.CHAR_ARRAY_LENGTH];
                int rc = 0;
                StringBuffer buff = new StringBuffer();
                while ((rc = br.read(charBuffer)) > 0) {
                    buff.append(charBuffer, 0, rc);
                }
                result = buff.toString();
                br.close();
                return result;
            } else {
                return null;
            }


        } catch (MalformedURLException e) {
            Log.e("MalformedURLException", e.toString());
        } catch (IOException e) {
            Log.e("IOException", e.toString());
        } catch (NullPointerException e) {
            Log.e("NullPointerException", "" + e.toString());
        } catch (OutOfMemoryError e) {
            Log.e("OutOfMemoryError", "" + e.toString());
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("Err", "ArrayIndexOutOfBoundsException" + e.toString());
        } catch (Exception e) {
            Log.e("Err", "Exception" + e.toString());
        }
        return null;
    }

    private byte[] downloadBinary(String fileUrl) {


        byte imageData[] = null;
        InputStream in = null;

        if (fileUrl == null || fileUrl.trim().equals("")) {
            return null;
        }
        try {

            FileDownloadClient downloadClient = getMyRetrofit().create(FileDownloadClient.class);
            Call<ResponseBody> call = downloadClient.downloadFileWithDynamicUrlSync(fileUrl);
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                in = responseBody.byteStream();
                // contentLength is -1 when the server sends no length, for example with chunked
                // transfer, which makes readBody read until end of stream.
                long contentLength = responseBody.contentLength();
                in = new BufferedInputStream(in);
                imageData = readBody(in, contentLength);
                in.close();
                // imageData is null when the stream ended early or ran past the announced length,
                // as decided by readBody.
                return imageData;
            } else {
                return null;
            }

        } catch (MalformedURLException e) {
            Log.e("MalformedURLException", e.toString());
        } catch (IOException e) {
            Log.e("IOException", e.toString());
        } catch (NullPointerException e) {
            Log.e("NullPointerException", "" + e.toString());
        } catch (OutOfMemoryError e) {
            Log.e("OutOfMemoryError", "" + e.toString());
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("Err", "ArrayIndexOutOfBoundsException" + e.toString());
        } catch (Exception e) {
            Log.e("Err", "Exception" + e.toString());
        }

        return null;
    }
    //read the stream up to the announced length, or to the end if the length is unknown
    private static byte[] readBody(InputStream in, long contentLength) throws IOException {
        // With contentLength 20000 the loop reads 8192, 8192 and then 3616 bytes, after which
        // remaining is 0. If the stream ends at 15000 bytes, the loop breaks early and the size
        // check returns null. A length of 0 skips the loop and yields an empty array.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        long remaining = contentLength;
        while (contentLength < 0 || remaining > 0) {
            // The cast to int cannot overflow because the value is capped at the buffer size of
            // 8192.
            int toRead = contentLength < 0 ? buffer.length : (int) Math.min(buffer.length, remaining);
            int bytesRead = in.read(buffer, 0, toRead);
            if (bytesRead == -1)
                break;
            out.write(buffer, 0, bytesRead);
            remaining -= bytesRead;
        }
        // Only a known length is checked; when the length is unknown, whatever arrived before end
        // of stream is returned, including zero bytes.
        if (contentLength >= 0 && out.size() != contentLength) {
            return null;
        }
        return out.toByteArray();
    }

    //get the ETag header of the given file
    private String getEtagJSON(String fileUrl) {

        // Issues a full GET rather than a HEAD request and takes only the ETag header; a blank
        // URL, a non-2xx status or any exception gives null.
        String downloadFileName = null;
        if (fileUrl == null || fileUrl.trim().equals("")) {
            return null;
        }
        try {

            FileDownloadClient downloadClient = getMyRetrofit().create(FileDownloadClient.class);
            Call<ResponseBody> call = downloadClient.downloadFileWithDynamicUrlSync(fileUrl);
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                response.headers();
                // OkHttp header lookup ignores case, so an "etag" header is found as well; get
                // returns null when the header is missing.
                downloadFileName = response.headers().get("ETag");

            } else return null;

        } catch (MalformedURLException e) {
            Log.e("MalformedURLException", e.toString());
        } catch (IOException e) {
            Log.e("IOException", e.toString());
        } catch (NullPointerException e) {
            Log.e("NullPointerException", "" + e.toString());
        } catch (OutOfMemoryError e) {
            Log.e("OutOfMemoryError", "" + e.toString());
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("Err", "ArrayIndexOutOfBoundsException" + e.toString());
        } catch (Exception e) {
            Log.e("Err", "Exception" + e.toString());
        }

        return downloadFileName;
    }

    private Retrofit getMyRetrofit() {
        // Level BODY logs the headers and bodies of every request and response, including the
        // binary model files.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // A new OkHttpClient is built on every call, with 30-second connect, read and write
        // timeouts.
        OkHttpClient httpClient = new OkHttpClient
                .Builder()
                .addInterceptor(interceptor)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();

        // The field is overwritten on each call, so it always holds the most recently built
        // instance. The base URL matters only for relative paths. ResponseBody results are handled
        // by Retrofit's built-in converters, so the Gson factory is never applied to them.
        retrofit = new Retrofit.Builder()
                .baseUrl("http://s3.amazonaws.com/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        return retrofit;
    }

    /**
     * Retrofit generates the implementation at runtime from these annotations; each method returns
     * an unexecuted Call that the helpers run with execute.
     */
    private interface FileDownloadClient {

        /**
         * A path starting with "/" resolves against the host of the base URL, replacing any path
         * the base URL has.
         */
        @GET("/qurandata/750-books-unified/1.json")
        Call<ResponseBody> downloadFile();

        /**
         * Retrofit URL-encodes the value bound to {name} before putting it into the path.
         */
        @GET("/qurandata/750-books-unified/{name}")
        Call<ResponseBody> downloadFile(@Path("name") String fileName);

        @GET
        Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);
    }

    private void exapmleRetrofit() {

        // Builds its own client and Retrofit with 60-second timeouts instead of using
        // getMyRetrofit, then requests one fixed file.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient httpClient = new OkHttpClient
                .Builder()
                .addInterceptor(interceptor)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://s3.amazonaws.com/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();


        FileDownloadClient downloadClient = retrofit.create(FileDownloadClient.class);

        Call<ResponseBody> call = downloadClient.downloadFileWithDynamicUrlSync("https://s3.amazonaws.com/qurandata/750-books-unified/1.json");
        boolean writtenToDisk = false;
        try {
            // Logs only whether the status was 2xx; the body is not read.
            Response<ResponseBody> resp_1_sync = call.execute();
            if (resp_1_sync.isSuccessful()) {
                Log.e("@", "server contacted and has file");

                Log.e("@", "file download was a success? " + writtenToDisk);
            } else {
                Log.e("@", "server contact failed");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call,
                                   Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.e("@", "server contacted and has file");

                    Log.e("@", "file download was a success? " + false);
                } else {
                    Log.e("@", "server contact failed");
                }
            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("@", "error");
            }
        });


    }
}
