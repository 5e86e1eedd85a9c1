/*
 * Shows the logged-in student's profile from a saved user data file and lets the student replace
 * the profile picture or upload a CV. onCreateView fills the views from currentStudent, shows a
 * cached picture, and starts DownloadTask when the picture file is absent locally. Gallery, camera
 * and file-chooser results arrive in onActivityResult, which writes the chosen file under
 * Configs.DATA_DIR and passes its path to MultiPartRequester with this fragment as the listener.
 * onTaskCompleted then hides the progress bar bp and picks a dialog by service code and reply. The
 * picture and CV file names written here, and every upload request, use currentStudent.ic.
 */
package com.evvaza.mano.e_gotjob;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.HashMap;

import org.json.JSONException;

public class StudentsProfileFragment extends BackHandledFragment implements AsyncTaskCompleteListener {
    /**
     * Request code for the camera permission request; onRequestPermissionsResult acts only on this
     * code.
     */
    private static final int REQUEST_CODE = 107;
    View view;
    /**
     * Parsed in onCreateView from the saved user data text; the click handlers, file names and
     * uploads all read its ic, so it must be set before any of them run.
     */
    public Student currentStudent;
    /**
     * Used to turn the short bidang code into the longer text shown in the status view.
     */
    public Bidangs bids = new Bidangs();
    private  LinearLayout chooser;
    /**
     * Made visible before each upload or download and hidden again in onTaskCompleted or
     * DownloadTask.onPostExecute.
     */
    private ProgressBar bp ;
    private ParseContent parseContent;
    private DialogInterface.OnClickListener LogoutDialogClickListener;
    private AlertDialog.Builder builder;
    private String f_name = "students profile fragment";
    private AQuery aQuery;
    private ImageView fromcamera;
    private ImageView fromfile;
    private ImageView pimage;
    protected BackHandledFragment.BackHandlerInterface backHandlerInterface;
    /**
     * Request codes passed to startActivityForResult and compared in onActivityResult: CAMERA for
     * image capture, PDF2 for the any-type file chooser.
     */
    private final int CAMERA=11;
    private final int PDF=2351;
    private final int PDF2=251;
    /**
     * Empty until getPictureFile runs, then holds the absolute path of the temp file it created.
     */
    public String pictureFilePath="";
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_students_profile, container, false);
        StudentMain.pre_fragment = Configs.F_PROFILE_FRAGMENT;


        // readFromFile joins the file's lines into one string, or returns "" when the file cannot
        // be read, and that text goes to InternetTasks.getProfile as-is.
        currentStudent= InternetTasks.getProfile(readFromFile("/userdata.txt"));
        bp = (ProgressBar) view.findViewById(R.id.progress);

        // The flag is set from whether ZABMUTARA14/userdata.txt exists. When it is missing, a
        // FetchStudentData run for the parsed ic is started and the flag is cleared again. This
        // screen still shows what was parsed just above.
        if (!isStudentfile()){
            System.out.println("ABM FILE NOT HERE");
            Configs.istoupdate=true;
        }else {
            Configs.istoupdate=false;
        }

        if (Configs.istoupdate){
            System.out.println("ABM FILE IS UPDATING");
            new InternetTasks.FetchStudentData(getActivity(),currentStudent.ic).runAndbackwhenfinis();
            Configs.istoupdate=false;

        }

        // The toolbar belongs to the host activity; the "Support" title set here is replaced with
        // "PROFIL" further down in this method.
        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        mToolbar.setTitle("Support");

        // The toolbar background is the bell drawable when InternetTasks.isNotify() is true and
        // the blank one otherwise.
        if (InternetTasks.isNotify()){
            mToolbar.setBackground((ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.appheadbell)));
        }else {
            mToolbar.setBackground((ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.appheadblank)));
        }

        TextView sname           = (TextView) view.findViewById(R.id.std_name);
        TextView sadd            = (TextView) view.findViewById(R.id.std_address);
        TextView sbidang         = (TextView) view.findViewById(R.id.std_status);
        TextView sic             = (TextView) view.findViewById(R.id.std_ic);
        TextView sphone          = (TextView) view.findViewById(R.id.std_phone);

        // View names and fields differ: semail shows kadhijau, sjob shows areas and semail2 shows
        // email.
        TextView semail          = (TextView) view.findViewById(R.id.std_kadhijau);
        TextView sjob            = (TextView) view.findViewById(R.id.std_tred);
        TextView semail2         = (TextView) view.findViewById(R.id.std_email);

        semail.setText(currentStudent.kadhijau);
        sjob.setText(currentStudent.areas);
        semail2.setText(currentStudent.email);

        sname.setText(currentStudent.name);
        sadd.setText(currentStudent.add1);
        sic.setText(currentStudent.ic);

        parseContent = new ParseContent(getActivity());
        aQuery = new AQuery(getActivity());

        pimage =(ImageView) view.findViewById(R.id.updateimage);


        // An empty image name skips the local load. Otherwise getImage decodes pimage_<ic>.jpg
        // from ZABMUTARANOTIFICATIONS14, and a null result (file missing or not decodable) leaves
        // the layout's default picture.
        if (!currentStudent.image.equalsIgnoreCase("")) {
            Bitmap picture = getImage();
            if (picture != null) {
                pimage.setImageBitmap(picture);
            }
        }
        // The chooser row is shown when the picture is tapped, and either source button hides it
        // again before starting its activity.
        chooser = (LinearLayout) view.findViewById(R.id.chooser);

        fromcamera =(ImageView) view.findViewById(R.id.fromcamera);

        Button bpdf =(Button) view.findViewById(R.id.btn_cv);
        bpdf.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showFileChooser();
            }

        });

        fromfile =(ImageView) view.findViewById(R.id.fromfile);


        pimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooser.setVisibility(View.VISIBLE);
            }
        });

        fromfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooser.setVisibility(View.GONE);

                // The picked image returns to onActivityResult under Configs.GALLERY.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, Configs.GALLERY);

            }
        });

        fromcamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooser.setVisibility(View.GONE);
                // Without camera permission, the request is made here and
                // onRequestPermissionsResult starts the same capture intent once permission is
                // granted.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    // asked by the fragment, so that the answer comes back to its onRequestPermissionsResult
                    requestPermissions(new String[]{android.Manifest.permission.CAMERA},
                            REQUEST_CODE);

                } else {

                    // With no output URI supplied, the camera returns only a small bitmap in the
                    // "data" extra, which the CAMERA branch of onActivityResult reads.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, CAMERA);

                }
            }
        });

        mToolbar.setTitle("PROFIL");
        sbidang.setText(bids.getFullByShort(currentStudent.bidang));

        sphone.setText(currentStudent.phone);

        final Button std_edit = (Button) view.findViewById(R.id.std_edit);
        std_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this fragment in R.id.frameLayout through loadFragment.
                loadFragment(new StudentsEditProfileFragment());
            }
        });

        System.out.println("DDDDDDD "+currentStudent.image);
        // The download is skipped only when a file named exactly currentStudent.image exists in
        // ZABMUTARA14. A downloaded bitmap is saved by DownloadTask through SaveImage into
        // ZABMUTARANOTIFICATIONS14.
        File docsFolder = new File(Configs.DATA_DIR,"ZABMUTARA14");
        File pictureFile = new File(docsFolder,currentStudent.image);

        if (!pictureFile.exists()){
            DownloadTask downloadTask = new DownloadTask();
            if (!currentStudent.image.equalsIgnoreCase("")) {
                // The address is Configs.SERVER followed by "../user_files/" and the image name;
                // stringToURL returns null for a malformed address.
                downloadTask.execute(stringToURL(Configs.SERVER + "../user_files/" + currentStudent.image));
            }
        }

        return view;
    }

    private void showFileChooser() {
        System.out.println("XXXXXffff In Show FileChooser");
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Choose File to Upload.."),PDF2);

    }

    /**
     * Checks the same file that readFromFile("/userdata.txt") reads, because File(parent,
     * "/userdata.txt") resolves under the parent folder; returns true exactly when it exists.
     */
    public boolean isStudentfile(){
        File ADAL_user_file = new File(Configs.DATA_DIR, "ZABMUTARA14/userdata.txt");
        if (ADAL_user_file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * On a malformed address it prints the stack trace and returns null.
     */
    private URL stringToURL(String url){
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * createTempFile inserts a random number between prefix and suffix, so each call creates a new
     * file such as pimage_900101<digits>.jpg in ZABMUTARANOTIFICATIONS14. It also records that
     * path in pictureFilePath. The "pimage_" prefix meets createTempFile's minimum of three
     * characters.
     */
    public File getPictureFile(){
        File dir = new File(Configs.DATA_DIR,"ZABMUTARANOTIFICATIONS14");

        String imbgname = "pimage_"+currentStudent.ic;

        if(!dir.exists())
            dir.mkdirs();

        File picturefile = null;

        try {
            picturefile = File.createTempFile(imbgname, ".jpg", dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        pictureFilePath= picturefile.getAbsolutePath();

        return picturefile;
    }

    /**
     * Only REQUEST_CODE is handled. Only the first result is checked, since that request asks for
     * the camera permission alone, and a grant starts image capture with the CAMERA request code.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            switch (requestCode) {
                case REQUEST_CODE:
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, CAMERA);
                    break;
            }
        }
    }
    /**
     * Dispatches on the request code after returning early on any cancelled result. GALLERY and
     * CAMERA save and upload a new picture, PDF2 copies and uploads a CV, and other codes are only
     * logged.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestCode == Configs.GALLERY) {
            if (data != null) {
                Uri contentUri = data.getData();
                System.out.println("COntent url: "+ contentUri.getPath());

                try {

                    // Decodes the full-size picked image through the content resolver, shows it at
                    // once, and SaveImage then re-encodes it as JPEG pimage_<ic>.jpg in
                    // ZABMUTARANOTIFICATIONS14.
                    Bitmap photo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentUri);
                    pimage.setImageBitmap(photo);
                    String savedPath=SaveImage(photo);

                    // "nill": the picture could not be saved, so there is no file to copy or send
                    if (!savedPath.equalsIgnoreCase("nill")) {
                        File appFolder = new File(Configs.DATA_DIR,"ZABMUTARA14");
                        copyOrMoveProfileImage(new File(savedPath),appFolder,true);
                        // Builds the name the same way copyOrMoveProfileImage names its copy, so
                        // uploadPath points at the file just copied. For ic 900101,
                        // ".../ZABMUTARANOTIFICATIONS14/pimage_900101.jpg" gives ext ".jpg" and
                        // the upload path ".../ZABMUTARA14/pimage_900101.jpg".
                        String ext= savedPath.substring(savedPath.lastIndexOf("."));
                        String imbgname = "pimage_"+currentStudent.ic+ext;
                        String uploadPath = appFolder.getAbsolutePath()+"/"+imbgname;

                        System.out.println("Uploading : "+uploadPath);
                        uploadImageToServer(uploadPath);
                    } else {
                        Toast.makeText(getActivity(),"Image Did not loaded!",Toast.LENGTH_SHORT).show();
                        pimage.setImageBitmap(photo);
                    }


                }catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),"Failed!",Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }else if (requestCode == CAMERA) {
            if (data != null) {
                // The camera thumbnail goes through the same save and copy steps as a gallery
                // pick, but the upload sends the path returned by SaveImage in
                // ZABMUTARANOTIFICATIONS14 rather than the copy in ZABMUTARA14.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                pimage.setImageBitmap(photo);
                try {
                    String savedPath=SaveImage(photo);

                    if (!savedPath.equalsIgnoreCase("nill")) {
                        File appFolder = new File(Configs.DATA_DIR,"ZABMUTARA14");
                        copyOrMoveProfileImage(new File(savedPath),appFolder,true);
                        uploadImageToServer(savedPath);
                    } else {
                        Toast.makeText(getActivity(),"Image Did not loaded!",Toast.LENGTH_SHORT).show();
                        pimage.setImageBitmap(photo);
                    }
                    pimage.setImageBitmap(photo);
                }catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        else if (requestCode == PDF && resultCode == Activity.RESULT_OK && data.getData() != null) {
            if (data != null) {

                Uri contentUri = data.getData();
                if (data.getData() != null){
                    getnames(contentUri.toString());

                }

                final String PdfNameHolder = contentUri.toString().substring(contentUri.toString().lastIndexOf("/"));
                final String PdfPathHolder = contentUri.toString().substring(0,contentUri.toString().lastIndexOf("/"));

                System.out.println("XXXXXffff in PDF Data: +PdfPathHolder:"+PdfPathHolder);
                System.out.println("XXXXXffff in PDF Data: +PdfNameHolder:"+PdfNameHolder);

                if (contentUri != null) {
                    System.out.println("XXXXXffff in PDF Return function 2");
                    File appFolder=new File(Configs.DATA_DIR,"ZABMUTARA14");
                    System.out.println("XXXXXffff in PDF Data: +PdfPathHolder:"+PdfPathHolder);
                    System.out.println("XXXXXffff in PDF Data: +PdfNameHolder:"+PdfNameHolder);
                    System.out.println("XXXXXffff in PDF function Exception");
                    System.out.println("XXXXXffff NOT Null Data 2: "+ contentUri);
                    if (PdfPathHolder == null) {

                        System.out.println("XXXXXffff in NULL PDF Path "+data.getData());
                        Toast.makeText(getActivity(),"Please move your PDF file to internal storage & try again.", Toast.LENGTH_LONG).show();

                    } else {

                        System.out.println("XXXXXffff not null file path: "+PdfPathHolder);
                        try{
                            uploadFileToServer(PdfPathHolder+"/"+PdfNameHolder);
                        } catch (IOException e){
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }
                else{
                    System.out.println("XXXXXffff NULL PATH");
                }

            }else{
                System.out.println("XXXXXffff Null Data");
            }

        }else if (requestCode == PDF2){
            // getPDFPath turns the picked document URI into a filesystem path. copycv then copies
            // that file to ZABMUTARA14/scv_<ic>.pdf whatever its type, for example scv_900101.pdf,
            // and the copy is uploaded under Configs.CV.
            String pdfPath = getPDFPath(data.getData());
            File myFilePath = new File(pdfPath);
            File appFolder = new File(Configs.DATA_DIR,"ZABMUTARA14");
            File foutput=new File(appFolder, "scv_"+ currentStudent.ic+".pdf");

            try {
                copycv(myFilePath,foutput);
                String cvPath = foutput.getPath();
                System.out.println("XXXXXffff Selected file is External"+cvPath);
                uploadFileToServer(foutput.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println("XXXXXffff in PDF Data"+myFilePath.getAbsolutePath());
        } else{
            System.out.println("XXXXXffff Unknow request code");
        }

    }


    // Expands pairs of (character, single-digit repeat count) into the repeated characters.
    public String decode(final String encoded)
    {
        final StringBuilder sb = new StringBuilder();
        // Example: "a3b1" appends "aaa" when i is 0 and "b" when i is 2, giving "aaab". A count of
        // 0 drops that character. An odd-length input throws at charAt(i+1), and a non-digit count
        // throws NumberFormatException.
        for (int i = 0; i < encoded.length(); i+=2)
        {
            final int k = Integer.valueOf(""+encoded.charAt(i+1));
            for (int j = 0; j < k; j++) sb.append(encoded.charAt(i));
        }
        return sb.toString();
    }


    public void getnames(String uri){
        String splitted_uri = uri.substring(uri.lastIndexOf("/"));
        System.out.println("XXXXXffff 1: "+splitted_uri);

    }

    // Copies the image into outdir as pimage_<ic><ext>; the source is deleted only when isCopy is false.
    private void copyOrMoveProfileImage(File input, File outdir, boolean isCopy) throws IOException {
        // The extension keeps its dot and is taken after the last "." in the whole absolute path,
        // so "pimage_900101.jpg" yields the output name "pimage_900101.jpg" again.
        String ext= input.getAbsolutePath().substring(input.getAbsolutePath().lastIndexOf("."));
        File outfile = new File(outdir,"pimage_" + currentStudent.ic+ext);

        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            // Opening the output stream creates or truncates the target before the input is
            // opened, so an unreadable source still leaves an empty target file when the exception
            // propagates.
            outputChannel = new FileOutputStream(outfile).getChannel();
            inputChannel = new FileInputStream(input).getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            // The input is closed before the optional delete so a move can remove the source.
            // Closing an already closed FileChannel again in finally has no effect.
            inputChannel.close();
            if (!isCopy) input.delete();
        } finally {

            if (inputChannel != null) inputChannel.close();
            if (outputChannel != null) outputChannel.close();

        }
    }

    /**
     * Copies like copyOrMoveProfileImage but names the target cv_<ic><ext> and returns that
     * target's path, e.g. ".../cv_900101.pdf" for a ".pdf" source.
     */
    private String copyOrMoveProfileCV(File input, File outdir, boolean isCopy) throws IOException {
        String ext= input.getAbsolutePath().substring(input.getAbsolutePath().lastIndexOf("."));
        String ss = "cv_" + currentStudent.ic+ext;
        File outfile = new File(outdir,ss);

        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            outputChannel = new FileOutputStream(outfile).getChannel();
            inputChannel = new FileInputStream(input).getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            inputChannel.close();
            if (!isCopy) input.delete();
        } finally {

            if (inputChannel != null) inputChannel.close();
            if (outputChannel != null) outputChannel.close();

            return ""+outdir.getAbsolutePath()+"/"+ss;
        }
    }

    /**
     * Returns the "_data" column of the first matching row. It returns null when the query yields
     * no cursor or no rows, and getColumnIndexOrThrow throws when the column is absent. The cursor
     * is closed on every path.
     */
    public static String getDataColumnx(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public String getPDFPath(Uri uri) {
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        Uri contentUri = null;

        if (isKitKat && DocumentsContract.isDocumentUri(getContext().getApplicationContext(), uri)) {
            System.out.println("PdfPathHolder isKitKat");


            if (FilePathx.isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }

                // TODO handle non-primary volumes
            }
            else if (FilePathx.isDownloadsDocument(uri)) {

                final String id = DocumentsContract.getDocumentId(uri);
                final Uri contentUri1 = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                return getDataColumnx(getContext(), contentUri1, null, null);
            }
            else if (FilePathx.isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];


                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[] {
                        split[1]
                };

                return getDataColumnx(getContext(), contentUri, selection, selectionArgs);
            }
        }

        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            System.out.println("PdfPathHolder is content");
            if (FilePathx.isGooglePhotosUri(uri)) {
                return uri.getLastPathSegment();
            }

            return getDataColumnx(getContext(), uri, null, null);
        }

        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    /**
     * Reads MediaStore's DATA column from the first row of the query; the cursor is closed in
     * finally even when the lookup throws.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Without a network connection it shows a toast and sends nothing. Otherwise the map carries
     * the endpoint under "url", the local file path under "profileimage" and the ic under "icn".
     * Configs.GALLERY makes onTaskCompleted show the picture dialogs, and bp stays visible until
     * that reply.
     */
    private void uploadImageToServer(String folderPath) throws IOException, JSONException {
        if (!AndyUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(),"Internet is required!",Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, String > map = new HashMap<>();
        map.put("url", Configs.SERVER + "api/uploadimage.php");
        map.put("profileimage",folderPath);
        map.put("icn",currentStudent.ic);
        System.out.println("XXXXXXXXXXXfff1"+map.toString());


        bp.setVisibility(View.VISIBLE);
        new MultiPartRequester(getActivity(), map, Configs.GALLERY, this);
    }

    /**
     * Same request as uploadImageToServer, but the path is folderPath joined with a fixed file
     * name instead of the caller's file.
     */
    private void ImageToServerFile(String folderPath) throws IOException, JSONException {
        if (!AndyUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(),"Internet is required!",Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, String > map = new HashMap<>();
        map.put("url", Configs.SERVER + "api/uploadimage.php");
        map.put("profileimage",folderPath+"/pimage_000000000000.jpg");
        map.put("icn",currentStudent.ic);
        System.out.println("XXXXXXXXXXXfff1"+map.toString());

        bp.setVisibility(View.VISIBLE);
        new MultiPartRequester(getActivity(), map, Configs.GALLERY, this);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, overwriting dst. The nested finally blocks
     * close the output and then the input even when a read or write throws.
     */
    public static void copycv(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }


    /**
     * Same checks and map keys as the picture upload, but it posts to the CV endpoint with
     * Configs.CV so onTaskCompleted shows the resume dialogs.
     */
    private void uploadFileToServer(String folderPath) throws IOException, JSONException {
        if (!AndyUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(),"Internet is required!",Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, String > map = new HashMap<>();
        map.put("url", Configs.SERVER + "api/uploadcvfile.php");
        map.put("profileimage",folderPath);
        map.put("icn",currentStudent.ic);
        System.out.println("XXXXXXXXXXXfff1"+map.toString());

        bp.setVisibility(View.VISIBLE);
        new MultiPartRequester(getActivity(), map, Configs.CV, this);
    }


    /**
     * Reads the same pimage_<ic>.jpg that SaveImage writes, decoding to ARGB_8888. BitmapFactory
     * returns null when the file is missing or cannot be decoded.
     */
    public Bitmap getImage(){
        File dir = new File(Configs.DATA_DIR,"ZABMUTARANOTIFICATIONS14");
        String imbgname = "pimage_"+currentStudent.ic+".jpg";
        File file = new File(dir,imbgname);
        System.out.println("IMGLOG get image1: "+ file.getAbsolutePath());

        BitmapFactory.Options options = new BitmapFactory.Options();
        System.out.println("IMGLOG get image2: "+ file.getAbsolutePath());
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        System.out.println("IMGLOG get image3: "+ file.getAbsolutePath());
        Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        System.out.println("IMGLOG get image4: "+ file.getAbsolutePath());
        return bm;
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {

        bp.setVisibility(View.GONE);
        // the student has left this screen before the reply came
        if (!isAdded()) return;

         if (serviceCode == Configs.GALLERY) {
            if (!response.isEmpty()) {

                if (response.trim().equalsIgnoreCase("OK")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Gambar anda telah dikemaskini");
                    builder.setPositiveButton("OK", null);
                    builder.create().show();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Gambar anda tidak berjaya dikemaskini");
                    builder.setPositiveButton("OK", null);
                    builder.create().show();
                }
            }
        }

        if (serviceCode == Configs.CV) {
            if (!response.isEmpty()) {

                if (!response.trim().equalsIgnoreCase("OK")) {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                    builder2.setMessage("Resume anda tidak dapat di upload,cuba lagi");
                    builder2.setPositiveButton("OK", null);
                    builder2.create().show();
                }else {
                    AlertDialog.Builder builder4 = new AlertDialog.Builder(getActivity());
                    builder4.setMessage("Resume anda telah berjaya upload");
                    builder4.setPositiveButton("OK", null);
                    builder4.create().show();
                }

            }
        }
    }



    /**
     * The host check runs before super.onCreate and throws ClassCastException naming the activity
     * class when the host does not implement BackHandlerInterface.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (getActivity() instanceof BackHandledFragment.BackHandlerInterface) {
            backHandlerInterface = (BackHandledFragment.BackHandlerInterface) getActivity();
        } else {
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface:" + getActivity().getClass().getName());
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTagText() {
        return f_name;

    }

    @Override
    public boolean onBackPressed() {
        BackHandledFragment fragmentNavigation;
        fragmentNavigation = new StudentsNewsFragment();
        loadFragment(fragmentNavigation);
        return true;
    }

    private void loadFragment(BackHandledFragment fragment) {
        // The replace is committed without addToBackStack, so the fragment back stack never leads
        // back to the replaced screen.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        transaction.commit();
    }

    /**
     * Lines are concatenated without separators, so "{" and "}" become "{}". On an IOException it
     * returns what was read so far, or "" if the file could not be opened. Closing the
     * DataInputStream also closes the underlying FileInputStream.
     */
    private String readFromFile(String which_file) {
        String ret = "";
        File docsFolder = new File(Configs.DATA_DIR,"ZABMUTARA14");
        File foutput=new File(docsFolder, which_file);
        try {
            FileInputStream fstream = new FileInputStream(foutput);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                ret += strLine;
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Overwrites pimage_<ic>.jpg in ZABMUTARANOTIFICATIONS14 as a quality-90 JPEG and returns its
     * absolute path. It returns "nill" if opening the stream or compressing throws, which
     * onActivityResult checks before copying or uploading.
     */
    private String  SaveImage(Bitmap finalBitmap) {
        String path="nill";
        File dir = new File(Configs.DATA_DIR,"ZABMUTARANOTIFICATIONS14");
        if(!dir.exists())
            dir.mkdirs();

        String imbgname = "pimage_"+currentStudent.ic+".jpg";
        File file = new File(dir,imbgname);
        System.out.println("XXXXXX Full path: "+ file.getAbsolutePath());
        if (file.exists())
            file.delete ();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            path = file.getAbsolutePath();
            out.flush();
            out.close();
        } catch (Exception e) {
            System.out.println("XXXXXX Full path: "+ e.toString());
        }
        return path;
    }

    /**
     * doInBackground fetches and decodes the picture off the UI thread, returning null on an
     * IOException or undecodable data. onPostExecute runs on the UI thread, hides bp and, for a
     * non-null bitmap, shows it and saves it through SaveImage so getImage finds it next time.
     */
    private class DownloadTask extends AsyncTask<URL, Void, Bitmap> {

        protected void onPreExecute(){
            bp.setVisibility(View.VISIBLE);
        }

        protected Bitmap doInBackground(URL...urls){
            URL url = urls[0];
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                final InputStream input = connection.getInputStream();
                final Bitmap myBitmap = BitmapFactory.decodeStream(new BufferedInputStream(input));
                return myBitmap;
            } catch (IOException e){
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }
            return null;
        }

        protected void onPostExecute (Bitmap myBitmap){
            bp.setVisibility(View.GONE);
            if (myBitmap != null){
                pimage.setImageBitmap(myBitmap);
                SaveImage(myBitmap);
            }


        }
    }

}
