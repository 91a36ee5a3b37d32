#!/bin/bash
# Starts this machine's PostgreSQL if it is down (installing it where it is missing),
# creates the role and database d230 (password d230) and loads the D230_loader schema.
set -e
cd "$(dirname "$0")/.."
if ! command -v pg_ctlcluster >/dev/null; then
	apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
version=$(ls /etc/postgresql | sort -n | tail -1)
if ! pg_isready -q; then
	# A server killed with its session leaves its pid files behind, and their pid may now be another process's.
	pgrep -x postgres >/dev/null || rm -f "/var/lib/postgresql/$version/main/postmaster.pid" /var/run/postgresql/.s.PGSQL.*.lock
	pg_ctlcluster --skip-systemctl-redirect "$version" main start
fi
as_postgres() { su postgres -c "psql -v ON_ERROR_STOP=1 -qtAc \"$1\""; }
[ "$(as_postgres "SELECT 1 FROM pg_roles WHERE rolname = 'd230'")" = 1 ] || as_postgres "CREATE ROLE d230 LOGIN PASSWORD 'd230'"
[ "$(as_postgres "SELECT 1 FROM pg_database WHERE datname = 'd230'")" = 1 ] || as_postgres "CREATE DATABASE d230 OWNER d230"
PGPASSWORD=d230 psql -v ON_ERROR_STOP=1 -q -h localhost -U d230 -d d230 -f src/main/resources/d230_loader.sql
