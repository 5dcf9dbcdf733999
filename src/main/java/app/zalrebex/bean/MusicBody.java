/*
 * Describes one audio item by name, author and two path Strings; it is filled either through the
 * four-argument constructor or built empty and set field by field.
 */
package app.zalrebex.bean;

public class MusicBody {
	private String  audioName;
	private String  savePath;
	private String  author;
	private String  imagePath;

	public String getaudioName() {
		return audioName;
	}
	public void setaudioName(String  newaudioName) {
		this.audioName=newaudioName;
	}
	public String getsavePath() {
		return savePath;
	}
	public void setsavePath(String newsavePath) {
		this.savePath=newsavePath;
	}
	public String getauthor() {
		return author;
	}
	public void setauthor(String newauthor) {
		this.author=newauthor;
	}
	public String getimagePath() {
		return imagePath;
	}
	public void setimagePath(String newimagePath) {
		this.imagePath=newimagePath;
	}


	/**
	 * The first argument is the save path, not the audio name, so argument order differs from
	 * field order.
	 */
	public  MusicBody(String  newsavePath,String  newaudioName,String  newauthor,String  newimagePath){
		this.audioName=newaudioName;
		this.savePath=newsavePath;
		this.author=newauthor;
		this.imagePath=newimagePath;

	}

	/**
	 * Leaves all four fields null until their setters run.
	 */
	public  MusicBody(){

	}

}
