package sg.gov.lanvanix.mytransport.util;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

import sg.gov.lanvanix.mytransport.R;

/**
 * Unpacks a zip archive into one file, fileName, inside outputDir.
 */
public class ZipExtractor {

	Context context;
	
	private String zipPath;

	private String outputDir;
	
	private String fileName;

	public ZipExtractor(Context context, String zipFile, String outLocation, String fileName) {
		this.context = context;
		this.zipPath = zipFile;
		this.outputDir = outLocation;
		this.fileName = fileName;
		// Ensures outputDir exists before extraction writes into it.
		this.createDirectory("");
	}

	/**
	 * This function creates a directory which contains the exported files
	 * @param name Name of the directory
	 */
	private void createDirectory(final String name) {
		// With an empty name this creates outputDir itself; mkdirs also creates any missing
		// parents.
		File dir = new File(this.outputDir + name);
		if(!dir.isDirectory()) {
			dir.mkdirs();
		}
	}

	/**
	 * This method extracts the zipFile as source and writes each entry to
	 * the target file. If the zipFile is password protected the password
	 * is set before reading.
	 * Zip and I/O errors are thrown as IOException; the output file may then be partial.
	 */
	public void extractArchive() throws CloneNotSupportedException, IOException {
		try {
			ZipFile zipFile = new ZipFile(zipPath);
			if(zipFile.isEncrypted()) {
				// The password is set only for encrypted archives.
				zipFile.setPassword(context.getString(R.string.busarrival_time_password));
			}
			List<FileHeader> headerList = (List<FileHeader>) zipFile.getFileHeaders();
			
			for (FileHeader fileHeader : headerList) {
				if (fileHeader != null) {
					ZipInputStream entryLocation = zipFile.getInputStream(fileHeader);
					FileOutputStream of = null;
					BufferedOutputStream out = null;
					try {
					byte buff[] = new byte[512];
					
					// Each entry reopens and truncates the same output file, so with several
					// entries only the last entry's bytes remain.
					of = new FileOutputStream(outputDir+"/"+fileName);
					out = new BufferedOutputStream(of);
					int size;
					while ((size = entryLocation.read(buff)) != -1) {
	                    out.write(buff, 0, size);
	                }
					out.close(); out = null;
					of.close(); of = null;
					entryLocation.close(); entryLocation = null;
					} finally {
						if (out != null) {
							try { out.close(); } catch (IOException ignored) { }
						}
						if (of != null) {
							try { of.close(); } catch (IOException ignored) { }
						}
						if (entryLocation != null) {
							try { entryLocation.close(); } catch (IOException ignored) { }
						}
					}
				}
			}
		}
		catch(ZipException e) {
			throw new IOException(e);
		}
	}
}
