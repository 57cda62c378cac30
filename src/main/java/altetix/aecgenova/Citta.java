/*
 * Plain mutable holder for one city record: six string fields set together by the constructor,
 * each readable and replaceable through its own getter and setter, with no checks on the values.
 */
package altetix.aecgenova;

public class Citta  {

	/**
	 * Nothing here validates or converts the fields, so colore, for instance, stays exactly the
	 * text that was passed in.
	 */
	private String ida, idts, nome, colore, uri, utilizzo_distretti;

	public Citta(String ida, String idts, String nome, String colore,
                 String uri, String utilizzo_distretti) {
		super();
		this.ida = ida;
		this.idts = idts;
		this.nome = nome;
		this.colore = colore;
		this.uri = uri;
		this.utilizzo_distretti = utilizzo_distretti;
	}

	public String getIda() {
		return ida;
	}

	public void setIda(String val) {
		this.ida = val;
	}

	public String getIdts() {
		return idts;
	}

	public void setIdts(String val) {
		this.idts = val;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String val) {
		this.nome = val;
	}

	public String getColore() {
		return colore;
	}

	public void setColore(String val) {
		this.colore = val;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String val) {
		this.uri = val;
	}

	public String getUtilizzoDistretti() {
		return utilizzo_distretti;
	}

	public void setUtilizzoDistretti(String val) {
		this.utilizzo_distretti = val;
	}

}
