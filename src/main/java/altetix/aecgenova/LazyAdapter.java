/*
 * Turns a list of string maps into list rows for several screens, with the int choose given at
 * construction picking the row layout and which map keys fill it. A ListView calls getCount,
 * getItem and getView, and getView binds the map at the given position to either a recycled row or
 * a newly inflated one. Text values are parsed as HTML. Images are fetched by Picasso into the
 * row, with one placeholder shown while loading and on failure. The list passed in is held by
 * reference, so the caller fills it and the adapter reads it on each call.
 */
package altetix.aecgenova;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Rows to show, one map per row; the position in getView indexes this list directly, so the
	 * keys read below must match what the screen that built the list put in.
	 */
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Each adapter keeps the inflater of its own activity.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Selects the branch in getView and so the layout and keys used; it is fixed for the adapter's
	 * life, which keeps recycled views matching it.
	 */
	private int choose;
	/**
	 * Image address of the row being bound, written just before each Picasso load; it is
	 * overwritten on every call and keeps no per-row meaning between calls.
	 */
	private String link = null;
	/**
	 * Set only by the four-argument constructor; with the three-argument one it stays 0, and
	 * getView doesn't read it.
	 */
	private int tipoNews;

	public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d, int c) {
		activity = a;
		data = d;
		choose = c;
		// The inflater is fetched once here, so getView doesn't look it up for each row.
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d, int c,
			int tipo_news) {
		activity = a;
		data = d;
		choose = c;
		tipoNews = tipo_news;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// Reads the list's current size on every call, so maps added before the list view next
		// asks for the count are shown.
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted or removed ahead of
		// it.
		return position;
	}

	/**
	 * Each branch inflates its own layout only when no recycled view is passed. A recycled view is
	 * used as is, so it must come from the same layout that the current choose expects. Each
	 * optional text is cleared before it is filled, so a recycled row keeps nothing of its last one.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Starts as the recycled view; a branch replaces it only when none was passed, and
		// whatever it holds is returned at the end. If choose matches none of the branches, the
		// recycled view, or null, goes back unchanged.
		View vi = convertView;

		if (choose == 0) {
			if (convertView == null)
				vi = inflater.inflate(R.layout.item_deejay, null);

			ImageView image = (ImageView) vi.findViewById(R.id.image);
			TextView text_localita = (TextView) vi
					.findViewById(R.id.text_info_deejay);
			text_localita.setText("");
			if (data.get(position).get("info") != null
					&& data.get(position).get("info").length() != 0) {
				text_localita.setText(Html.fromHtml(data.get(position).get(
						"info")));
			}

			
			TextView text_info_deejay_piccolo = (TextView) vi
					.findViewById(R.id.text_info_deejay_piccolo);
			text_info_deejay_piccolo.setText("");
			if (data.get(position).get("info_deejay_piccolo") != null
					&& data.get(position).get("info_deejay_piccolo").length() != 0) {
				text_info_deejay_piccolo.setText(Html.fromHtml(data.get(position).get(
						"info_deejay_piccolo")));
				
			}

			// The map must carry link_image, since it goes to Uri.parse with no null check.
			link = data.get(position).get("link_image");

			// Picasso scales the image to fit inside 200 by 150 while keeping its aspect ratio;
			// centerInside needs the resize to take effect. The placeholder shows while loading
			// and stays if the load fails.
			Picasso
			.with(activity.getApplicationContext())
			.load(Uri.parse(link))
			.centerInside()
			.placeholder(R.drawable.placeholder)
			.error(R.drawable.placeholder)
			.resize(200, 150)
			.into(image);


		}
		if (choose == Utils.SCELTA_NEWS || choose == Utils.LOCALI) {
			if (convertView == null)
				vi = inflater.inflate(R.layout.item_news, null);

			ImageView image = (ImageView) vi.findViewById(R.id.image);
			// Sets a transparent background (colour 0), so only the loaded image or the
			// placeholder shows.
			image.setBackgroundColor(0);

			TextView text_titolo = (TextView) vi.findViewById(R.id.text_titolo);
			text_titolo.setText("");
			if (data.get(position).get("titolo") != null
					&& data.get(position).get("titolo").length() != 0) {
				text_titolo.setText(Html.fromHtml(data.get(position).get(
						"titolo")));
			}

			TextView text_localita = (TextView) vi
					.findViewById(R.id.text_localita);
			text_localita.setText("");
			if (data.get(position).get("info") != null
					&& data.get(position).get("info").length() != 0) {
				text_localita.setText(Html.fromHtml(data.get(position).get(
						"info")));
			}

			// link_image is required here as well: it goes to the log and to Uri.parse without a
			// check.
			link = data.get(position).get("link_image");
			Log.e("LAZY_LINK", link);

			// Unlike choose 0, this crops the image to fill a 200 by 200 square, cutting whichever
			// side is longer.
			Picasso
			.with(activity.getApplicationContext())
			.load(Uri.parse(link))
			.centerCrop()
			.placeholder(R.drawable.placeholder)
			.error(R.drawable.placeholder)
			.resize(200, 200)
			.into(image);


			Log.d("HERE___ok:", "lazy->IDCN="+data.get(position).get("idcn"));
			ImageView imageViewEtichetta = (ImageView) vi.findViewById(R.id.imageViewEtichettakkk);
			
			// idcn must be present, since equals is called on it. The event strip is used for
			// Utils.IDCN_EVENTI, the offer strip for Utils.IDCN_OFFERTE and the news strip for any
			// other value; every case sets an image, so a recycled row's strip is always replaced.
			if (data.get(position).get("idcn").equals(Utils.IDCN_EVENTI)){
				imageViewEtichetta.setImageResource(R.drawable.striscia_evento);
			}
			else if(data.get(position).get("idcn").equals(Utils.IDCN_OFFERTE)){
				imageViewEtichetta.setImageResource(R.drawable.striscia_offerta);
			}
			else{
				imageViewEtichetta.setImageResource(R.drawable.striscia_news);
			}
		

			TextView nome_locale = (TextView) vi.findViewById(R.id.nome_locale);
			nome_locale.setText("");
			if (data.get(position).get("nome_locale") != null
					&& data.get(position).get("nome_locale").length() != 0) {
				nome_locale.setText(Html.fromHtml(data.get(position).get(
						"nome_locale")));
			}


			TextView data_news = (TextView) vi.findViewById(R.id.data_news);
			data_news.setText("");
			if (data.get(position).get("data_news") != null
					&& data.get(position).get("data_news").length() != 0) {
				data_news.setText(Html.fromHtml(data.get(position).get(
						"data_news")));
			}

		}

		// Binds the same fields as the block above, to a layout that also has a distance line and
		// icon.
		if (choose == Utils.EVENTI_AROUND_ME || choose == Utils.OFFERTE_AROUND_ME) {
			if (convertView == null)
				vi = inflater.inflate(R.layout.item_news_around, null);

			ImageView image = (ImageView) vi.findViewById(R.id.image);
			image.setBackgroundColor(0);

			TextView text_titolo = (TextView) vi.findViewById(R.id.text_titolo);
			text_titolo.setText("");
			if (data.get(position).get("titolo") != null
					&& data.get(position).get("titolo").length() != 0) {
				text_titolo.setText(Html.fromHtml(data.get(position).get(
						"titolo")));
			}

			TextView text_localita = (TextView) vi
					.findViewById(R.id.text_localita);
			text_localita.setText("");
			if (data.get(position).get("info") != null
					&& data.get(position).get("info").length() != 0) {
				text_localita.setText(Html.fromHtml(data.get(position).get(
						"info")));
			}

			link = data.get(position).get("link_image");
			Log.e("LAZY_LINK", link);

			Picasso
			.with(activity.getApplicationContext())
			.load(Uri.parse(link))
			.centerCrop()
			.placeholder(R.drawable.placeholder)
			.error(R.drawable.placeholder)
			.resize(200, 200)
			.into(image);

			
			Log.d("HERE___ok:", "lazy->IDCN="+data.get(position).get("idcn"));
			ImageView imageViewEtichetta = (ImageView) vi.findViewById(R.id.imageViewEtichettakkk);
			
			if (data.get(position).get("idcn").equals(Utils.IDCN_EVENTI)){
				imageViewEtichetta.setImageResource(R.drawable.striscia_evento);
			}
			else if(data.get(position).get("idcn").equals(Utils.IDCN_OFFERTE)){
				imageViewEtichetta.setImageResource(R.drawable.striscia_offerta);
			}
			else{
				imageViewEtichetta.setImageResource(R.drawable.striscia_news);
			}
			

			TextView nome_locale = (TextView) vi.findViewById(R.id.nome_locale);
			nome_locale.setText("");
			if (data.get(position).get("nome_locale") != null
					&& data.get(position).get("nome_locale").length() != 0) {
				nome_locale.setText(Html.fromHtml(data.get(position).get(
						"nome_locale")));
			}

			TextView data_news = (TextView) vi.findViewById(R.id.data_news);
			data_news.setText("");
			if (data.get(position).get("data_news") != null
					&& data.get(position).get("data_news").length() != 0) {
				data_news.setText(Html.fromHtml(data.get(position).get(
						"data_news")));
			}

			ImageView image_distanza = (ImageView) vi
					.findViewById(R.id.distanza);
			TextView text_distanza = (TextView) vi
					.findViewById(R.id.text_distanza);

			
			// The distance shows only if it is present and below 10000. For example, "3.5" gives
			// "3.5 Km  " with the icon shown, while "12000" or a missing value clears the text and
			// removes the icon from the layout. A value that isn't a number makes parseDouble
			// throw NumberFormatException.
			if (data.get(position).get("distanza") != null
					&& data.get(position).get("distanza").length() != 0 && (Double.parseDouble(data.get(position).get(
							"distanza")) < 10000)) {
				// A recycled row may have hidden the icon below.
				image_distanza.setVisibility(View.VISIBLE);
				text_distanza.setText(Html.fromHtml(data.get(position)
						.get("distanza")
						+ " Km  "));
			} else {

				text_distanza.setText("");
				image_distanza.setVisibility(View.GONE);

			}
		

		}

		// Fills only the title and info texts of the news layout and loads no image.
		if (choose == Utils.SCELTA_ALTRE_PAGINE) {
			if (convertView == null)
				vi = inflater.inflate(R.layout.item_news, null);

			TextView text_titolo = (TextView) vi.findViewById(R.id.text_titolo);
			text_titolo.setText("");
			if (data.get(position).get("titolo") != null
					&& data.get(position).get("titolo").length() != 0) {
				text_titolo.setText(Html.fromHtml(data.get(position).get(
						"titolo")));
			}

			TextView text_localita = (TextView) vi
					.findViewById(R.id.text_localita);
			text_localita.setText("");
			if (data.get(position).get("info") != null
					&& data.get(position).get("info").length() != 0) {
				text_localita.setText(Html.fromHtml(data.get(position).get(
						"info")));
			}

			ImageView view = (ImageView) vi.findViewById(R.id.image);

			

		}

		// The three social-layout choices that follow bind only the titolo key to the title.
		if (choose == Utils.SCELTA_SOCIAL) {
			if (convertView == null)
				vi = inflater.inflate(R.layout.item_social, null);
			TextView text_titolo = (TextView) vi.findViewById(R.id.text_titolo);
			text_titolo.setText("");
			if (data.get(position).get("titolo") != null
					&& data.get(position).get("titolo").length() != 0) {
				text_titolo.setText(Html.fromHtml(data.get(position).get(
						"titolo")));
			}

		}

		if (choose == Utils.SCELTA_ONLY_SOCIAL) {
			if (convertView == null)
				vi = inflater.inflate(R.layout.item_social, null);
			TextView text_titolo = (TextView) vi.findViewById(R.id.text_titolo);
			text_titolo.setText("");
			if (data.get(position).get("titolo") != null
					&& data.get(position).get("titolo").length() != 0) {
				text_titolo.setText(Html.fromHtml(data.get(position).get(
						"titolo")));
			}

		}

		if (choose == Utils.SCELTA_SPECIALI) {
			if (convertView == null)
				vi = inflater.inflate(R.layout.item_social, null);
			TextView text_titolo = (TextView) vi.findViewById(R.id.text_titolo);
			text_titolo.setText("");
			if (data.get(position).get("titolo") != null
					&& data.get(position).get("titolo").length() != 0) {
				text_titolo.setText(Html.fromHtml(data.get(position).get(
						"titolo")));
			}

		}

		// Uses the same social layout as the three choices above, but the title comes from the
		// nome key, which is the key the city list fills.
		if (choose == Utils.SCELTA_ALTRE_CITTA) {
			if (convertView == null)
				vi = inflater.inflate(R.layout.item_social, null);

			TextView text_titolo = (TextView) vi.findViewById(R.id.text_titolo);
			text_titolo.setText("");
			if (data.get(position).get("nome") != null
					&& data.get(position).get("nome").length() != 0) {
				text_titolo.setText(Html
						.fromHtml(data.get(position).get("nome")));
			}

		}

		// Values 6 and 7 bind the same way: the upper-case keys TITOLO and RAGSOC go in as plain
		// text, with no HTML parsing and no clearing step.
		if (choose == 6) {
			if (convertView == null)
				vi = inflater.inflate(R.layout.item_eventi, null);
			TextView textViewTitolo = (TextView) vi
					.findViewById(R.id.textViewTitolo);
			textViewTitolo.setText(data.get(position).get("TITOLO"));
			TextView textViewRagSoc = (TextView) vi
					.findViewById(R.id.textViewRagSoc);
			textViewRagSoc.setText(data.get(position).get("RAGSOC"));
		}
		if (choose == 7) {
			if (convertView == null)
				vi = inflater.inflate(R.layout.item_eventi, null);
			TextView textViewTitolo = (TextView) vi
					.findViewById(R.id.textViewTitolo);
			textViewTitolo.setText(data.get(position).get("TITOLO"));
			TextView textViewRagSoc = (TextView) vi
					.findViewById(R.id.textViewRagSoc);
			textViewRagSoc.setText(data.get(position).get("RAGSOC"));
		}

		// Binds title, description, place, type, phone, rating and distance, plus an image whose
		// source depends on pagamento.
		if (choose == 5) {
			if (convertView == null)
				vi = inflater.inflate(R.layout.item_locale, null);

			LinearLayout li = (LinearLayout) vi.findViewById(R.id.container);

			ImageView image = (ImageView) vi.findViewById(R.id.image);

			TextView text_titolo = (TextView) vi.findViewById(R.id.text_titolo);
			text_titolo.setText("");
			if (data.get(position).get("titolo") != null
					&& data.get(position).get("titolo").length() != 0) {
				text_titolo.setText(Html.fromHtml(data.get(position).get(
						"titolo")));
			}

			TextView text_localita = (TextView) vi
					.findViewById(R.id.text_descrizione);
			text_localita.setText("");
			if (data.get(position).get("descrizione") != null
					&& data.get(position).get("descrizione").length() != 0) {
				text_localita.setText(Html.fromHtml(data.get(position).get(
						"descrizione")));
			}

			TextView text_localita2 = (TextView) vi
					.findViewById(R.id.text_localita2);
			text_localita2.setText("");
			if (data.get(position).get("localita") != null
					&& data.get(position).get("localita").length() != 0) {
				// A recycled row may have been collapsed below, so its height is freed again.
				text_localita2.setMinLines(0);
				text_localita2.setMaxLines(Integer.MAX_VALUE);
				text_localita2.setText(Html.fromHtml(data.get(position).get(
						"localita")));
			} else {
				// With no localita the line is collapsed to zero height rather than hidden.
				text_localita2.setHeight(0);
			}

			TextView text_tipologia = (TextView) vi
					.findViewById(R.id.text_tipologia);
			text_tipologia.setText("");
			if (data.get(position).get("tipologia") != null
					&& data.get(position).get("tipologia").length() != 0) {
				text_tipologia.setText(Html.fromHtml(data.get(position).get(
						"tipologia")));
			}

			TextView text_telefono = (TextView) vi
					.findViewById(R.id.text_telefono);
			TextView text_label_telefono = (TextView) vi
					.findViewById(R.id.text_label_telefono);
			// Both phone views start invisible, keeping their space, and are shown only for a
			// non-empty number other than "n.d."; with "n.d." the text is still set but stays
			// hidden.
			text_telefono.setVisibility(View.INVISIBLE);
			text_label_telefono.setVisibility(View.INVISIBLE);

			if (data.get(position).get("telefono") != null
					&& data.get(position).get("telefono").length() != 0) {
				if (!data.get(position).get("telefono").equals("n.d.")) {
					text_telefono.setVisibility(View.VISIBLE);
					text_label_telefono.setVisibility(View.VISIBLE);
				}
				text_telefono.setText(Html.fromHtml(data.get(position).get(
						"telefono")));
			}

			ImageView image_distanza = (ImageView) vi
					.findViewById(R.id.distanza);
			TextView text_distanza = (TextView) vi
					.findViewById(R.id.text_distanza);
			TextView text_rating = (TextView) vi.findViewById(R.id.text_rating);
			text_rating.setText("");
			if (data.get(position).get("rating") != null
					&& data.get(position).get("rating").length() != 0) {
				text_rating.setText(Html.fromHtml(data.get(position).get(
						"rating")));
			}

			TextView label_tipologia = (TextView) vi
					.findViewById(R.id.label_tipologia);
			// Found by the same id as text_label_telefono, so it is the same view.
			TextView label_telefono = (TextView) vi
					.findViewById(R.id.text_label_telefono);

			ImageView image_rating = (ImageView) vi
					.findViewById(R.id.image_rating);

			ImageView image_freccia = (ImageView)vi.findViewById(R.id.img_freccia);
			// pagamento must be present. Any value other than "0" hides distance, rating and their
			// icons, makes the container clickable, hides the arrow and loads a fixed image. "0"
			// shows them, makes the container not clickable and loads link_image. Both branches
			// set clickability and the arrow's visibility, so these never carry over from a
			// recycled row.
			if (!data.get(position).get("pagamento").equals("0")) {

				text_distanza.setVisibility(View.GONE);
				text_rating.setVisibility(View.GONE);

				text_titolo.setTextColor(Color.parseColor("#333333"));
				text_titolo.setTypeface(null, Typeface.BOLD);
				label_tipologia.setTextColor(Color.parseColor("#333333"));
				label_telefono.setTextColor(Color.parseColor("#333333"));
				label_tipologia.setTypeface(null, Typeface.NORMAL);
				label_telefono.setTypeface(null, Typeface.NORMAL);

				// nascondo le immagini
				image_distanza.setVisibility(View.GONE);
				image_rating.setVisibility(View.GONE);
			
				// faccio si' che l'attivita sia clickabile
				li.setClickable(true);
				link = "http://www.mobile-images.example/mobile/ANDROID/AEC/IMAGES/item_gratis.png";
				image_freccia.setVisibility(View.INVISIBLE);
			} else {
				text_distanza.setVisibility(View.VISIBLE);
				text_rating.setVisibility(View.VISIBLE);
				text_tipologia.setVisibility(View.VISIBLE);
				label_tipologia.setVisibility(View.VISIBLE);
				image_distanza.setVisibility(View.VISIBLE);
				image_rating.setVisibility(View.VISIBLE);
				image_freccia.setVisibility(View.VISIBLE);
				
				li.setClickable(false);
				text_titolo.setTypeface(null, Typeface.BOLD);
				label_tipologia.setTextColor(Color.parseColor("#333333"));
				label_telefono.setTextColor(Color.parseColor("#333333"));
				label_tipologia.setTypeface(null, Typeface.BOLD);
				label_telefono.setTypeface(null, Typeface.BOLD);
				link = data.get(position).get("link_image");
				
			}

			// Runs after the pagamento choice, so a far or missing distance hides the icon even
			// where the else branch above just showed it; a near one leaves whatever that choice
			// set.
			if (data.get(position).get("distanza") != null
					&& data.get(position).get("distanza").length() != 0 && (Double.parseDouble(data.get(position).get("distanza")) < 10000)) {
				text_distanza.setText(Html.fromHtml(data.get(position).get(
						"distanza")
						+ " Km  "));

			} else {
				text_distanza.setText("");
				image_distanza.setVisibility(View.GONE);
			}

			// link here is either the fixed image or link_image, set in the pagamento branches
			// above; the load fits it inside 200 by 150, as in choose 0.
			Picasso
			.with(activity.getApplicationContext())
			.load(Uri.parse(link))
			.centerInside()
			.placeholder(R.drawable.placeholder)
			.error(R.drawable.placeholder)
			.resize(200, 150)
			.into(image);
		}

		// The returned view is the object the branch filled, which the list view may pass back
		// later as convertView.
		return vi;
	}

}
